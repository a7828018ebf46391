/*
 * Holds a start-date window and an organisation id, all public and all set in the constructor. The
 * two date bounds are strings that the caller must already have formatted.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

/**
 * The organisation's tournaments starting within a date range. The field names are the url params
 * of Operation.TOURNAMENTS; org_id -1 means the organisation is not known yet.
 */
public class TournamentsRequest implements Request {
	public String start_after;
	public String start_before;
	public int org_id;

	public TournamentsRequest(String start_after, String start_before, int org_id) {
		this.start_after = start_after;
		this.start_before = start_before;
		this.org_id = org_id;
	}
}
