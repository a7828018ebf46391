/*
 * Pairs each server error code with a fixed English message. Every constant's name matches its
 * code string. The messages are plain literals rather than string resources, so they are not
 * translated.
 */
package com.brareno.android.tournament.webservices;

/**
 * Error codes the server answers in {"error":{"codes":[...]}}, with the message shown for each.
 * RMS01000 is also the app's own message for failed requests.
 */
public enum ErrorCode {
	/**
	 * Its message is the generic one, which fits any failure that has no more specific code.
	 */
	RMS01000("RMS01000", "Something went wrong. Please try again."),
	API01("API01", "This app could not be identified by the server."),
	AUTH01("AUTH01", "Invalid username or password."),
	AUTH02("AUTH02", "You are not allowed to do this."),
	AUTH03("AUTH03", "The request could not be verified. Check your device's clock."),
	PROD01("PROD01", "This app is not available for this organization."),
	NF01("NF01", "The requested item could not be found."),
	VAL01("VAL01", "Some required information is missing or invalid.");

	private final String mCode;
	private final String mShortMessage;

	private ErrorCode(String code, String shortMessage) {
		mCode = code;
		mShortMessage = shortMessage;
	}

	/**
	 * The code as the server sends it.
	 */
	public String getCode() {
		return mCode;
	}

	public String getShortMessage() {
		return mShortMessage;
	}
}
