/*
 * Adds the list of brackets; FlightStagesDeserializer uses this class for both single and double
 * elimination types.
 */
package com.brareno.android.tournament.gson;

import java.util.List;

/**
 * Elimination stage (single or double elimination) with its brackets.
 */
public class FlightStageSingleElimination extends FlightStageBase
{
	private static final long serialVersionUID = 3895167520947208318L;
	private List<Bracket> brackets;

	public List<Bracket> getBrackets()
	{
		return brackets;
	}
}
