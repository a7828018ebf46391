package com.brareno.android.tournament.webservices.urlconn;

import android.os.AsyncTask;
import android.util.Log;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentApp;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * Posts the form body that provideOutput builds from the execute params (URL-encoded) to
 * setUrl(), with the headers given, and hands the answer parsed into clz (null on any failure) to
 * the requester on the main thread.
 */
public abstract class PostConnection<T> extends AsyncTask<String, Void, T> {
	private static final String TAG = PostConnection.class.getSimpleName();

	/**
	 * The class the JSON answer is parsed into; subclasses set it.
	 */
	protected Class<T> clz;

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
	protected abstract String setUrl();

	@Override
	protected T doInBackground(String... params) {
		DefaultHttpClient httpClient;
		// Same client as BasicRequest: release builds register only https.
		if (Consts.IS_DEBUG_BUILD) {
			httpClient = new DefaultHttpClient();
		} else {
			HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			registry.register(new Scheme("https", socketFactory, 443));
			HttpClient httpclient = new DefaultHttpClient();
			SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
			httpClient = new DefaultHttpClient(mgr, httpclient.getParams());
		}

		try {
			HttpPost post = new HttpPost(setUrl());
			if (mHeaders != null) {
				for (Header header : mHeaders) {
					post.addHeader(header);
				}
			}
			ByteArrayEntity entity = new ByteArrayEntity(provideOutput(encode(params)).getBytes("UTF-8"));
			entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			post.setEntity(entity);

			HttpResponse response = httpClient.execute(post);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);
			String body = out.toString("UTF-8");
			Log.d(TAG, "Response " + response.getStatusLine() + ": " + body);

			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			return TournamentApp.getGsonInstance().fromJson(body, clz);
		} catch (Exception e) {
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
		mRequester.onFinishedConnection(result);
	}
}
