/*
 * Holds a tournament's flights and picks out those a given team plays in.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The flights of a tournament.
 */
public class Flights implements Response
{
	private static final long serialVersionUID = 5089934862210348877L;
	public List<Flight> result;

	/**
	 * The flights the given team plays in.
	 */
	public List<Flight> filterFlightsByTeamId(Team team)
	{
		List<Flight> flights = new ArrayList<Flight>();
		// Throws NullPointerException if result was never filled. Flights without team_ids are
		// skipped, and the match uses Team.getId(), not getTeam_id().
		for (Flight flight : result) {
			if (flight.getTeam_ids() != null && flight.getTeam_ids().contains(team.getId())) {
				flights.add(flight);
			}
		}
		return flights;
	}
}
