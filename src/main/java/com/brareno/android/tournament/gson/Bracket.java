/*
 * Holds one bracket of an elimination stage: its label keys, the name of its flight stage and its
 * rounds. Every field is read-only after parsing, as there are no setters.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

/**
 * One bracket of an elimination stage. label is a key such as "main" or "elimination";
 * labelDisplay, when given, is the key to show instead.
 */
public class Bracket implements Serializable
{
	private static final long serialVersionUID = -6772143059930018254L;
	private String label;
	private String labelDisplay;
	private String flight_stage_name;
	/**
	 * May be null when the answer has no rounds for this bracket.
	 */
	private List<BracketRound> bracket_rounds;

	public String getLabel()
	{
		return label;
	}

	public String getLabelDisplay()
	{
		return labelDisplay;
	}

	public String getFlight_stage_name()
	{
		return flight_stage_name;
	}

	public List<BracketRound> getBracket_rounds()
	{
		return bracket_rounds;
	}
}
