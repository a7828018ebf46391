/*
 * Adds a pool stage's standings tree to the base name and type.
 */
package com.brareno.android.tournament.gson;

/**
 * Pool play stage: its standings node holds one child node per pool.
 */
public class FlightStagePool extends FlightStageBase
{
	private static final long serialVersionUID = -1045331573542787265L;
	private FlightStageStanding standings;

	public FlightStageStanding getStandings()
	{
		return standings;
	}
}
