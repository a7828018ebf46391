/*
 * Holds the three stream inputs as strings, fixed at construction with no setters. The caller must
 * format endDate before passing it in.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

/**
 * The tournament stream up to a date. The field names are the url params of
 * Operation.TOURNAMENT_STREAM.
 */
public class StreamRequest implements Request {
	private String tournamentId;
	private String eventPageNodeIds;
	/** Consts.DATE_FORMAT */
	private String endDate;

	public StreamRequest(String tournamentId, String eventPageNodeIds, String endDate) {
		this.tournamentId = tournamentId;
		this.eventPageNodeIds = eventPageNodeIds;
		this.endDate = endDate;
	}
}
