/*
 * Has no fields, so only whether the result is null or present carries meaning.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * The standings module of a sport. The app only checks that the sport has one (StandingsFragment).
 */
public class StandingsModule implements Serializable
{
	private static final long serialVersionUID = 1480263571143276609L;
}
