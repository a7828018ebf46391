/*
 * Sends a GET with headers supplied by the caller, and holds the header helper that the POST and
 * PUT variants share.
 */
package com.brareno.android.tournament.webservices;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;

/**
 * A GET with the given headers, run on construction.
 */
public class BasicJSONGetWithHeadersRequest extends BasicRequest {

	public BasicJSONGetWithHeadersRequest(String url, Header[] headers) {
		request = new HttpGet(url);
		addHeaders(request, headers);
		performRequest();
	}

	/**
	 * Adds the headers of every *WithHeaders request. headers may be null, and may hold null slots
	 * (prepareAuthNginHeaders leaves its Authorization slot empty when logged out); both are skipped.
	 */
	static void addHeaders(HttpRequest request, Header[] headers) {
		if (headers != null) {
			for (Header header : headers) {
				// addHeader appends, so two headers with the same name are both sent; the later
				// one does not replace the earlier.
				if (header != null)
					request.addHeader(header);
			}
		}
	}
}
