/*
 * Carries paging inputs as strings set in the constructor. For example, skip "20" with count "10"
 * asks for events 21 to 30.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

/**
 * One page of the events page's events. The field names are the url params of
 * Operation.TOURNAMENT_EVENTS.
 */
public class EventsRequest implements Request {
	private String eventPageNode;
	/** How many events to skip: the offset of the page. */
	public String skip;
	private String count;

	public EventsRequest(String eventPageNode, String skip, String count) {
		this.eventPageNode = eventPageNode;
		this.skip = skip;
		this.count = count;
	}
}
