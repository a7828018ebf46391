/*
 * Sends the JSON string as a PUT body; ContentType.APPLICATION_JSON sets both the encoding and the
 * Content-Type header.
 */
package com.brareno.android.tournament.webservices;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A PUT of a JSON body (application/json, UTF-8), run on construction.
 */
public class BasicJSONPutRequest extends BasicRequest {

	public BasicJSONPutRequest(String url, String json) {
		HttpPut put = new HttpPut(url);
		put.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		request = put;
		performRequest();
	}
}
