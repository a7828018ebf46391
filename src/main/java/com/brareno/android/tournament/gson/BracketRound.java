/*
 * Holds a round's number, its title key and its games, read-only after parsing.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

/**
 * A round of a bracket (numbered from 1) with its games. title is a key such as "semifinals".
 */
public class BracketRound implements Serializable
{
	private static final long serialVersionUID = 8836205437791224675L;
	private int round;
	/**
	 * Public, unlike the other fields, which are read through getters.
	 */
	public String title;
	private List<BracketNode> bracket_nodes;

	public int getRound()
	{
		return round;
	}

	public List<BracketNode> getBracket_nodes()
	{
		return bracket_nodes;
	}
}
