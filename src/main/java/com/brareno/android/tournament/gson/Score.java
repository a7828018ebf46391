/*
 * Holds one team id and its score as text, both set once in the constructor; ScoresDeserializer
 * builds one for each key of a game's score object.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * One team's score in a game; team_id is the team's Team.getTeam_id().
 */
public class Score implements Serializable
{
	private static final long serialVersionUID = -751043592126628504L;
	private String team_id;
	private String score;

	public Score(String team_id, String score)
	{
		this.team_id = team_id;
		this.score = score;
	}

	public String getTeam_id()
	{
		return team_id;
	}

	public String getScore()
	{
		return score;
	}
}
