/*
 * Recursive standings node: each node may hold child nodes of its own type as well as its own team
 * records, so a caller walks the tree from the root.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

/**
 * A node of a pool stage's standings tree: the root's child nodes are the pools, each with the
 * records of its teams.
 */
public class FlightStageStanding implements Serializable
{
	private static final long serialVersionUID = -7608327149251384012L;
	private String name;
	/**
	 * Same type as this class, so the tree can be any depth; either list may be null when its key
	 * is absent.
	 */
	private List<FlightStageStanding> childNodes;
	private List<TeamRecords> teamRecords;

	public String getName()
	{
		return name;
	}

	public List<FlightStageStanding> getChildNodes()
	{
		return childNodes;
	}

	public List<TeamRecords> getTeamRecords()
	{
		return teamRecords;
	}
}
