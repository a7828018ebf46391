/*
 * A null result means the answer held no standings module.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

/**
 * Answer of the standings modules call of a sport.
 */
public class StandingsModules implements Response
{
	private static final long serialVersionUID = -3630893260318426402L;
	public StandingsModule result;
}
