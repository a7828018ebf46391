/*
 * Holds a mutable list of teams that can be added to and removed from by position.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of teams: the tournament's teams, or the user's My Teams kept in preferences.
 */
public class Teams implements Response
{
	private static final long serialVersionUID = -1754072186439902245L;
	private List<Team> result;

	/**
	 * Starts with an empty list, so a new My Teams list accepts addTeam at once; a parsed result
	 * key replaces it.
	 */
	public Teams()
	{
		this.result = new ArrayList<Team>();
	}

	public List<Team> getResult()
	{
		return result;
	}

	public void addTeam(Team team)
	{
		result.add(team);
	}

	/**
	 * Removes by position and throws IndexOutOfBoundsException for an index outside the list.
	 */
	public void removeTeam(int index)
	{
		result.remove(index);
	}
}
