/*
 * Loads one image into one ImageView. The placeholder is set on the main thread before the work
 * starts, and the download runs in the background. The result replaces the placeholder only if it
 * decoded, so a failure leaves the placeholder showing. ImageDownloadQueue's tasks also call
 * downloadBitmap directly.
 */
package com.brareno.android.tournament.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the bitmap at the URL given to execute and shows it in its ImageView.
 */
public class ImageLoader extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = ImageLoader.class.getSimpleName();

	private final ImageView mImageView;
	private final Bitmap mPlaceholder;

	/**
	 * placeholder, when not null, is shown until the download is done.
	 */
	public ImageLoader(ImageView imageView, Bitmap placeholder) {
		mImageView = imageView;
		mPlaceholder = placeholder;
	}

	@Override
	protected void onPreExecute() {
		if (mPlaceholder != null)
			mImageView.setImageBitmap(mPlaceholder);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only the first URL is used; calling execute() with no URL throws here.
		return downloadBitmap(urls[0]);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null)
			mImageView.setImageBitmap(result);
	}

	/**
	 * Fetches and decodes the image at url on the calling thread; null when that fails.
	 */
	static Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "Image " + url + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream input = connection.getInputStream();
			try {
				// decodeStream gives null for bytes it can't decode, so a 200 answer with a
				// non-image body also yields null.
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			// A malformed URL raises an IOException too, so it also ends up here and yields null.
			Log.w(TAG, "Could not load image " + url, e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
