/*
 * Passes an HttpGet to BasicRequest's constructor instead of setting the request field and running
 * it itself.
 */
package com.brareno.android.tournament.webservices;

import org.apache.http.client.methods.HttpGet;

/**
 * A GET run on construction; BasicRequest adds the JSON Accept header.
 */
public class BasicJSONGetRequest extends BasicRequest {

	public BasicJSONGetRequest(String url) {
		super(new HttpGet(url));
	}
}
