/*
 * Gson fills these private fields by name. Any part missing from the answer stays null, so check
 * both error and codes before using them.
 */
package com.brareno.android.tournament.webservices.cmn;

/**
 * The server's error answer: {"error":{"codes":["AUTH01"]}}. The codes are those of ErrorCode.
 */
public class RequestError {

	private ErrorBody error;

	public ErrorBody getError() {
		return error;
	}

	/**
	 * The "error" object of the answer.
	 */
	public static class ErrorBody {

		private String[] codes;

		public String[] getCodes() {
			return codes;
		}
	}
}
