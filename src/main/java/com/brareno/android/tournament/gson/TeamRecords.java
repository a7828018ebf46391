/*
 * Holds a team's name and its win, loss and tie counts in one pool; a count the server leaves out
 * stays 0.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * A team's record in a pool. team_id equals the team's Team.getId().
 */
public class TeamRecords implements Serializable
{
	private static final long serialVersionUID = 2052385816437090412L;
	private String team_id;
	private String team_name;
	private int wins;
	private int losses;
	private int ties;

	public String getTeam_id()
	{
		return team_id;
	}

	public String getTeam_name()
	{
		return team_name;
	}

	public int getWins()
	{
		return wins;
	}

	public int getLosses()
	{
		return losses;
	}

	public int getTies()
	{
		return ties;
	}
}
