/*
 * The tournament id is captured when the object is built, so a tournament must already be selected
 * by then. Later changes to the selection do not reach this object.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.webservices.Request;

/**
 * The stages of a flight of the currently selected tournament. The field names are the url params
 * of Operation.TOURNAMENT_FLIGHT_STAGES; the caller sets only the flight.
 */
public class StandingsPoolPlayRequest implements Request {
	private String tournamentId = TournamentApp.getCurrentlySelectedTournament().getId();
	private String flightId;

	public void setFlightId(String flightId) {
		this.flightId = flightId;
	}
}
