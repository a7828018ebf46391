/*
 * Sends a JSON POST with extra headers. It reuses the GET variant's addHeaders, so null arrays and
 * null slots are handled the same way.
 */
package com.brareno.android.tournament.webservices;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A POST of a JSON body (application/json, UTF-8) with the given headers, run on construction.
 */
public class BasicJSONPostWithHeadersRequest extends BasicRequest {

	/**
	 * headers may be null or hold null slots (see BasicJSONGetWithHeadersRequest.addHeaders).
	 */
	public BasicJSONPostWithHeadersRequest(String url, Header[] headers, String json) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		BasicJSONGetWithHeadersRequest.addHeaders(post, headers);
		request = post;
		performRequest();
	}
}
