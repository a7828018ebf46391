/*
 * Sends a JSON PUT with extra headers. It reuses the GET variant's addHeaders, so null arrays and
 * null slots are handled the same way.
 */
package com.brareno.android.tournament.webservices;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A PUT of a JSON body (application/json, UTF-8) with the given headers, run on construction.
 */
public class BasicJSONPutWithHeadersRequest extends BasicRequest {

	/**
	 * headers may be null or hold null slots (see BasicJSONGetWithHeadersRequest.addHeaders).
	 */
	public BasicJSONPutWithHeadersRequest(String url, Header[] headers, String json) {
		HttpPut put = new HttpPut(url);
		put.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		BasicJSONGetWithHeadersRequest.addHeaders(put, headers);
		request = put;
		performRequest();
	}
}
