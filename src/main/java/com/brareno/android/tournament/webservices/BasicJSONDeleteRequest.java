/*
 * Sends a DELETE with a JSON body through an entity-enclosing request subclass whose method name
 * is DELETE.
 */
package com.brareno.android.tournament.webservices;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.net.URI;

/**
 * A DELETE carrying a JSON body (application/json, UTF-8), run on construction.
 */
public class BasicJSONDeleteRequest extends BasicRequest {

	public BasicJSONDeleteRequest(String url, String json) {
		HttpDeleteWithBody delete = new HttpDeleteWithBody(url);
		delete.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		request = delete;
		performRequest();
	}

	/**
	 * httpclient's HttpDelete takes no body.
	 */
	private static class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

		HttpDeleteWithBody(String url) {
			// URI.create throws IllegalArgumentException for a malformed url, and that exception
			// escapes the constructor.
			setURI(URI.create(url));
		}

		@Override
		public String getMethod() {
			// httpclient writes this name in the request line, which turns the body-carrying
			// request into a DELETE.
			return "DELETE";
		}
	}
}
