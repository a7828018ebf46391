/*
 * Base of the stage classes. FlightStagesDeserializer keeps this class for a type it does not
 * recognise, so such a stage carries only its name and type.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * A stage of a flight; type is "pool", "single_elim" or "double_elim" (Consts.FLIGHT_STAGE_*).
 */
public class FlightStageBase implements Serializable
{
	private static final long serialVersionUID = 7719880356018233371L;
	private String name;
	private String type;

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}
}
