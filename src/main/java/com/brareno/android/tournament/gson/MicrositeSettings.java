/*
 * Two flags read from JSON; a missing key leaves a flag false, so a section is hidden unless the
 * server turns it on.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * What a tournament's or a flight's microsite shows: brackets and/or standings.
 */
public class MicrositeSettings implements Serializable
{
	private static final long serialVersionUID = 4861392577180262113L;
	private boolean brackets;
	private boolean standings;

	public boolean getBrackets()
	{
		return brackets;
	}

	public boolean getStandings()
	{
		return standings;
	}
}
