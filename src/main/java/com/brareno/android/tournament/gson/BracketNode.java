/*
 * Holds one bracket game's two team names and scores, all as text and read-only after parsing.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * One game of a bracket round: its two teams and their scores (null until known).
 */
public class BracketNode implements Serializable
{
	private static final long serialVersionUID = -2910462683725063308L;
	private String team_1_name;
	/**
	 * Kept as a string; a caller that needs a number must parse it and handle null first.
	 */
	private String team_1_score;
	private String team_2_name;
	private String team_2_score;

	public String getTeam_1_name()
	{
		return team_1_name;
	}

	public String getTeam_1_score()
	{
		return team_1_score;
	}

	public String getTeam_2_name()
	{
		return team_2_name;
	}

	public String getTeam_2_score()
	{
		return team_2_score;
	}
}
