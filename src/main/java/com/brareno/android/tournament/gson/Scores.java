/*
 * Wraps the list built by ScoresDeserializer; the list is kept by reference and returned as is, so
 * changes made through getScores show here.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

/**
 * The scores of a game, in the order the server lists them. Built by ScoresDeserializer.
 */
public class Scores implements Serializable
{
	private static final long serialVersionUID = 4402718305914260936L;
	private List<Score> scores;

	public Scores(List<Score> scores)
	{
		this.scores = scores;
	}

	public List<Score> getScores()
	{
		return scores;
	}
}
