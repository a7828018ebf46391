/*
 * Stand-in for the tournament organiser's web API (the real one can't be had here): reads the
 * multipart/form-data bodies of the app's photo and video uploads.
 */
package apistub;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multipart/form-data body split into its named parts (RFC 7578): each part's bytes and its content
 * type when given.
 */
public class Multipart {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] CRLF = { '\r', '\n' };
	private static final byte[] HEADER_END = { '\r', '\n', '\r', '\n' };

	/** One part of the body. */
	public static class Part {
		public final String contentType;
		public final byte[] data;

		Part(String contentType, byte[] data) {
			this.contentType = contentType;
			this.data = data;
		}

		public String text() {
			return new String(data, UTF8);
		}
	}

	private final Map<String, Part> mParts = new LinkedHashMap<String, Part>();

	/**
	 * Splits the body on the boundary given in the Content-Type header; throws IllegalArgumentException
	 * when the header names no boundary or the body does not follow it.
	 */
	public Multipart(String contentType, byte[] body) {
		String boundary = parameter(contentType, "boundary");
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")
				|| boundary == null) {
			throw new IllegalArgumentException("not multipart/form-data: " + contentType);
		}
		byte[] delimiter = ("--" + boundary).getBytes(UTF8);
		int start = indexOf(body, delimiter, 0);
		if (start < 0) {
			throw new IllegalArgumentException("boundary not found in the body");
		}
		int position = start + delimiter.length;
		// After each delimiter comes either "--" (the end) or CRLF and a part.
		while (position + 1 < body.length && !(body[position] == '-' && body[position + 1] == '-')) {
			int headersStart = position + CRLF.length;
			int headersEnd = indexOf(body, HEADER_END, headersStart);
			int next = indexOf(body, concat(CRLF, delimiter), headersStart);
			if (headersEnd < 0 || next < 0 || headersEnd > next) {
				throw new IllegalArgumentException("malformed part");
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, UTF8);
			byte[] data = Arrays.copyOfRange(body, headersEnd + HEADER_END.length, next);
			addPart(headers, data);
			position = next + CRLF.length + delimiter.length;
		}
	}

	/** The named part, or null. */
	public Part get(String name) {
		return mParts.get(name);
	}

	/** The named part's text, or null when there is no such part. */
	public String text(String name) {
		Part part = mParts.get(name);
		return part == null ? null : part.text();
	}

	private void addPart(String headers, byte[] data) {
		String disposition = null;
		String type = null;
		for (String line : headers.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if (name.equalsIgnoreCase("Content-Disposition")) {
				disposition = value;
			} else if (name.equalsIgnoreCase("Content-Type")) {
				type = value;
			}
		}
		String name = parameter(disposition, "name");
		if (name != null) {
			mParts.put(name, new Part(type, data));
		}
	}

	/** Reads name=value or name="value" out of a header value such as a Content-Disposition. */
	static String parameter(String headerValue, String name) {
		if (headerValue == null) {
			return null;
		}
		for (String piece : headerValue.split(";")) {
			piece = piece.trim();
			int eq = piece.indexOf('=');
			if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String value = piece.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] joined = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, joined, a.length, b.length);
		return joined;
	}
}
