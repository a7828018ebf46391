package com.brareno.android.tournament.webservices;

/**
 * Receives the outcome of a WebServiceRequest, on the main thread when run through a
 * WebServiceTask.
 */
public interface Callback<B> {

	/**
	 * The parsed answer: a bare JSON object arrives as a one-element array.
	 */
	void onServiceSuccess(B... response);

	/**
	 * A message fit for the user (see ErrorCode).
	 */
	void onServiceError(String errorMessage);
}
