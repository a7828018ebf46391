/*
 * Holds the product's site ids, organisation id and tournament date range, read-only after
 * parsing.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * The product's sites, its organisation and the date range of the tournaments it covers.
 */
public class MobileProductsPayload implements Serializable
{
	private static final long serialVersionUID = -4187602925731420961L;
	/**
	 * Null when the answer has no site_ids key.
	 */
	private int[] site_ids;
	private int org_id;
	/**
	 * Both dates stay the server's strings; nothing here parses them or checks their order.
	 */
	private String tournaments_start_date;
	private String tournaments_end_date;

	public int[] getSite_ids()
	{
		return site_ids;
	}

	public int getOrg_id()
	{
		return org_id;
	}

	public String getTournaments_start_date()
	{
		return tournaments_start_date;
	}

	public String getTournaments_end_date()
	{
		return tournaments_end_date;
	}
}
