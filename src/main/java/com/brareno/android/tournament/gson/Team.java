/*
 * Holds a team's two ids and its name, read-only after parsing. Which id to use depends on what is
 * being matched, and comparing the wrong one makes a lookup find nothing without any error.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * A team of the tournament. id is the tournament team id (flights and team records refer to it),
 * team_id the club team id (game scores refer to it).
 */
public class Team implements Serializable
{
	private static final long serialVersionUID = 3312863419005462815L;
	private String id;
	private String name;
	private String team_id;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getTeam_id()
	{
		return team_id;
	}

	/**
	 * The row text of the teams lists (Search, My Teams); their filter matches on it.
	 */
	@Override
	public String toString()
	{
		// A null name yields null.
		return name;
	}
}
