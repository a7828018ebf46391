/*
 * Holds the stages in the order the deserializer read them. Each element's runtime class tells its
 * kind, so a caller must check getType or the class before casting to a subclass.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.List;

/**
 * The stages of a flight (pools and brackets). Built by FlightStagesDeserializer, which picks
 * each stage's class by its type.
 */
public class FlightStages implements Response
{
	private static final long serialVersionUID = -5190672253826330154L;
	private List<FlightStageBase> result;

	public FlightStages(List<FlightStageBase> result)
	{
		this.result = result;
	}

	public List<FlightStageBase> getResult()
	{
		return result;
	}
}
