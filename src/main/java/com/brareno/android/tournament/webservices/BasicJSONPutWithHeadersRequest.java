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
	 * headers may be null, and may hold null slots (prepareAuthNginHeaders leaves its
	 * Authorization slot empty when logged out); both are skipped.
	 */
	public BasicJSONPutWithHeadersRequest(String url, Header[] headers, String json) {
		HttpPut put = new HttpPut(url);
		put.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		if (headers != null) {
			for (Header header : headers) {
				if (header != null)
					put.addHeader(header);
			}
		}
		request = put;
		performRequest();
	}
}
