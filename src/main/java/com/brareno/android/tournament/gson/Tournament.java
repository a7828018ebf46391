/*
 * Holds a tournament's id, name, start date, time zone, sport and microsite settings as the server
 * sends them. Dates and the zone stay strings for callers to parse.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * One tournament of the organisation, as listed by the tournaments call.
 */
public class Tournament implements Serializable
{
	private static final long serialVersionUID = -2385017734526650147L;
	private String id;
	private String name;
	/** yyyy-MM-dd */
	private String start_date;
	/** A java TimeZone id, e.g. America/New_York. */
	private String timezone;
	/**
	 * Integer, so a tournament without a sport is null rather than 0.
	 */
	private Integer sport_id;
	private MicrositeSettings micrositeSettings;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getStart_date()
	{
		return start_date;
	}

	public String getTimezone()
	{
		return timezone;
	}

	public Integer getSport_id()
	{
		return sport_id;
	}

	public MicrositeSettings getMicrositeSettings()
	{
		return micrositeSettings;
	}
}
