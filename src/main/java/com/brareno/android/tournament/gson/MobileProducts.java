/*
 * Holds the answer's success flag and payload, both read-only after parsing.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

/**
 * Answer of the mobile products call: whether the product is known, and its payload.
 */
public class MobileProducts implements Response
{
	private static final long serialVersionUID = 6019924516310829477L;
	/**
	 * A Boolean, so it is null when the answer has no success key, and unboxing it then throws
	 * NullPointerException.
	 */
	private Boolean success;
	private MobileProductsPayload payload;

	public Boolean getSuccess()
	{
		return success;
	}

	public MobileProductsPayload getPayload()
	{
		return payload;
	}
}
