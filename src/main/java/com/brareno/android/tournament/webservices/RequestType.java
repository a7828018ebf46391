/*
 * Names the request shapes: the _WITH_HEADERS variants add caller headers, and POST_WITH_FILE is a
 * multipart upload.
 */
package com.brareno.android.tournament.webservices;

/**
 * The HTTP shape of an Operation; WebServiceRequest picks the BasicRequest subclass by it.
 */
public enum RequestType {
	GET,
	GET_WITH_HEADERS,
	POST,
	DELETE,
	POST_WITH_HEADERS,
	POST_WITH_FILE,
	PUT,
	PUT_WITH_HEADERS
}
