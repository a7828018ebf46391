/*
 * Sends the JSON string as a POST body; ContentType.APPLICATION_JSON sets both the encoding and
 * the Content-Type header.
 */
package com.brareno.android.tournament.webservices;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A POST of a JSON body (application/json, UTF-8), run on construction.
 */
public class BasicJSONPostRequest extends BasicRequest {

	public BasicJSONPostRequest(String url, String json) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		request = post;
		performRequest();
	}
}
