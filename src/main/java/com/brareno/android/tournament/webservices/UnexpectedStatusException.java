/*
 * Puts the status code and reason phrase into the message, for example "Unexpected status: 404 Not
 * Found".
 */
package com.brareno.android.tournament.webservices;

import org.apache.http.StatusLine;

/**
 * Thrown by BasicRequest when the server answers with a status other than 200.
 */
public class UnexpectedStatusException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnexpectedStatusException(StatusLine statusLine) {
		super("Unexpected status: " + statusLine.getStatusCode() + " " + statusLine.getReasonPhrase());
	}
}
