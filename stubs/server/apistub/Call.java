/*
 * Stand-in for the tournament organiser's web API (the real one can't be had here): one request to the
 * stand-in server, with its decoded path, query, headers and body, and the ways to answer it.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps an HttpExchange: the path without its leading "/", split into segments, the query and form
 * parameters (URL-decoded; a repeated name keeps its last value), the request headers and the body.
 */
public class Call {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Gson sGson = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpExchange mExchange;
	private final String mPath;
	private final String[] mSegments;
	private final Map<String, String> mQuery;
	private byte[] mBody;

	public Call(HttpExchange exchange) {
		mExchange = exchange;
		String path = exchange.getRequestURI().getPath();
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		mPath = path;
		mSegments = path.isEmpty() ? new String[0] : path.split("/");
		mQuery = parseForm(exchange.getRequestURI().getRawQuery());
	}

	public String method() {
		return mExchange.getRequestMethod();
	}

	public String path() {
		return mPath;
	}

	public String[] segments() {
		return mSegments;
	}

	/** A query parameter, or null when absent. */
	public String query(String name) {
		return mQuery.get(name);
	}

	/** A request header (names are case-insensitive), or null when absent. */
	public String header(String name) {
		return mExchange.getRequestHeaders().getFirst(name);
	}

	public byte[] body() throws IOException {
		if (mBody == null) {
			InputStream in = mExchange.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			mBody = out.toByteArray();
		}
		return mBody;
	}

	public String bodyText() throws IOException {
		return new String(body(), UTF8);
	}

	/** The body read as application/x-www-form-urlencoded. */
	public Map<String, String> form() throws IOException {
		return parseForm(bodyText());
	}

	/** The body parsed as a JSON object, or null when it is empty or not an object. */
	public JsonObject jsonBody() throws IOException {
		String text = bodyText().trim();
		if (text.isEmpty()) {
			return null;
		}
		JsonElement element = sGson.fromJson(text, JsonElement.class);
		return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
	}

	/** Answers HTTP 200 with the JSON document. */
	public void json(JsonElement document) throws IOException {
		json(200, document);
	}

	public void json(int status, JsonElement document) throws IOException {
		send(status, "application/json; charset=utf-8", sGson.toJson(document).getBytes(UTF8));
	}

	/** Answers the error shape the app reads: HTTP 200 with {"error":{"codes":[code]}}. */
	public void error(String code) throws IOException {
		JsonArray codes = new JsonArray();
		codes.add(code);
		JsonObject error = new JsonObject();
		error.add("codes", codes);
		JsonObject document = new JsonObject();
		document.add("error", error);
		json(document);
	}

	/** Answers a plain-text failure with a non-200 status (for callers that only read the status). */
	public void fail(int status, String message) throws IOException {
		send(status, "text/plain; charset=utf-8", message.getBytes(UTF8));
	}

	public void send(int status, String contentType, byte[] bytes) throws IOException {
		mExchange.getResponseHeaders().set("Content-Type", contentType);
		mExchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = mExchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Splits "a=1&b=x%20y" into a map; throws IllegalArgumentException on a malformed escape.
	 */
	static Map<String, String> parseForm(String text) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return values;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(decode(name), decode(value));
		}
		return values;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
