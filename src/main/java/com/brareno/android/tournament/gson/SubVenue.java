/*
 * Has no fields, so it carries no data of its own.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * A sub-venue (field, court) of the tournament.
 */
public class SubVenue implements Serializable
{
	private static final long serialVersionUID = 6607154394786722851L;
}
