/*
 * Holds a flight's id, name, microsite settings and the ids of its teams. The team ids are what
 * Flights.filterFlightsByTeamId matches against.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

/**
 * A flight (division) of the tournament. Its name is the row text of the flights list and what
 * the list's filter matches.
 */
public class Flight implements Serializable
{
	private static final long serialVersionUID = -8265573010436286127L;
	private String id;
	private String name;
	private MicrositeSettings microsite_settings;
	/** Ids (Team.getId()) of the teams playing in this flight. */
	private List<String> team_ids;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * May be null: the flight then allows what the tournament allows.
	 */
	public MicrositeSettings getMicrosite_settings()
	{
		return microsite_settings;
	}

	public List<String> getTeam_ids()
	{
		return team_ids;
	}

	/**
	 * Returns the name, so any adapter that shows the Flight object shows its name; a null name
	 * gives null.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
