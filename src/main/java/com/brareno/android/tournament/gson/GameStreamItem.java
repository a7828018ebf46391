/*
 * Adds the two teams, status, start time, field name and scores to the base stream item. Every
 * value is read-only after parsing.
 */
package com.brareno.android.tournament.gson;

/**
 * A game update in the stream: the two teams, its status ("scheduled" until played), start time,
 * field and, once played, the scores.
 */
public class GameStreamItem extends BaseStreamItem
{
	private static final long serialVersionUID = -6870436916452371530L;
	private Team[] teams;
	private String status;
	/** Consts.GENERAL_TIME_FORMAT_STRING */
	private String startsAt;
	/**
	 * Built by ScoresDeserializer; null until the answer holds a scores object, e.g. while the
	 * game is still scheduled.
	 */
	private Scores scores;
	private String subvenueName;

	public Team[] getTeams()
	{
		return teams;
	}

	public String getStatus()
	{
		return status;
	}

	public String getStartsAt()
	{
		return startsAt;
	}

	public Scores getScores()
	{
		return scores;
	}

	public String getSubvenueName()
	{
		return subvenueName;
	}
}
