/*
 * Holds one news article's title, creation time string and HTML body; nothing here parses the time
 * or the HTML.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

/**
 * A news article of the tournament's news page. body is HTML.
 */
public class NewsItem implements Response
{
	private static final long serialVersionUID = -3094721163458220914L;
	private String title;
	/** Consts.GENERAL_TIME_FORMAT_STRING */
	private String created_at;
	private String body;

	public String getTitle()
	{
		return title;
	}

	public String getCreated_at()
	{
		return created_at;
	}

	public String getBody()
	{
		return body;
	}
}
