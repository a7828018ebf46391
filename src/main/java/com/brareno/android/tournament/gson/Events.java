/*
 * Holds the events of one page under result, which is null when the answer has no result key.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.List;

/**
 * One page of events.
 */
public class Events implements Response
{
	private static final long serialVersionUID = 2813506472906410231L;
	private List<Event> result;

	public List<Event> getResult()
	{
		return result;
	}
}
