/*
 * Runs a form POST off the main thread. doInBackground adds the headers, URL-encodes the execute
 * params, lets provideOutput build the body from them, sends it through BasicRequest, and parses
 * the text with the app's Gson into responseClass. Any exception yields null, and onPostExecute
 * hands either outcome to the requester.
 */
package com.brareno.android.tournament.webservices.urlconn;

import android.os.AsyncTask;

import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.webservices.BasicRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Posts the form body that provideOutput builds from the execute params (URL-encoded) to
 * getUrl(), with the headers given, and hands the answer parsed into responseClass (null on any
 * failure) to the requester on the main thread.
 */
public abstract class PostConnection<T> extends AsyncTask<String, Void, T> {
	/**
	 * The class the JSON answer is parsed into; subclasses set it.
	 */
	protected Class<T> responseClass;

	private OnFinishedConnectionCallback mRequester;
	private List<Header> mHeaders;

	public PostConnection(OnFinishedConnectionCallback requester) {
		mRequester = requester;
	}

	public PostConnection(OnFinishedConnectionCallback requester, List<Header> headers) {
		mRequester = requester;
		mHeaders = headers;
	}

	/**
	 * The x-www-form-urlencoded body for these execute params.
	 */
	public abstract String provideOutput(String[] params);

	/**
	 * The URL posted to.
	 */
	protected abstract String getUrl();

	@Override
	protected T doInBackground(String... params) {
		try {
			HttpPost post = new HttpPost(getUrl());
			// Only the two-argument constructor sets headers; the one-argument form sends none.
			if (mHeaders != null) {
				for (Header header : mHeaders) {
					post.addHeader(header);
				}
			}
			// provideOutput receives values that are already encoded, for example "a&b c" as
			// "a%26b+c", so it must not encode them again.
			ByteArrayEntity entity = new ByteArrayEntity(provideOutput(encode(params)).getBytes("UTF-8"));
			entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			post.setEntity(entity);

			// BasicRequest runs the post and keeps the body of a 200 answer only;
			// Gson reads no body as null.
			return TournamentApp.getGsonInstance().fromJson(new BasicRequest(post).getReturnedDataAsString(), responseClass);
		} catch (Exception e) {
			// A null param, a failed request and a malformed answer all end up here, so the
			// requester cannot tell these failures apart.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The params as form values, URL-encoded, so that a '&', '=' or '+' in a caption stays text.
	 */
	private static String[] encode(String[] params) throws UnsupportedEncodingException {
		String[] encoded = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			encoded[i] = URLEncoder.encode(params[i], "UTF-8");
		}
		return encoded;
	}

	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		// The requester is called for success and failure alike, always on the main thread.
		mRequester.onFinishedConnection(result);
	}
}
