/*
 * Serves image requests for reused list rows. Each request becomes its own task, which checks the
 * shared cache, downloads through ImageLoader.downloadBitmap on a miss, and stores whatever
 * decoded. Failed downloads are never cached, so asking again retries them.
 */
package com.brareno.android.tournament.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Downloads images off the main thread into a BitmapLruCache. A finished image is shown in the
 * requesting ImageView only if the view is still alive and still tagged with that URL, since list
 * rows are reused for other items meanwhile.
 */
public class ImageDownloadQueue {

	private BitmapLruCache mCache;

	public ImageDownloadQueue(BitmapLruCache cache) {
		mCache = cache;
	}

	/**
	 * Callers tag the ImageView with url before asking.
	 */
	@SuppressLint("NewApi")
	public void requestImage(String url, WeakReference<ImageView> imageViewReference) {
		DownloadTask task = new DownloadTask(url, imageViewReference);
		// From Honeycomb on, execute() runs tasks one at a time; the thread pool lets several
		// downloads proceed at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private String mUrl;
		private WeakReference<ImageView> mImageViewReference;

		DownloadTask(String url, WeakReference<ImageView> imageViewReference) {
			mUrl = url;
			mImageViewReference = imageViewReference;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// An earlier request for the same URL may have filled the cache meanwhile.
			Bitmap bitmap = mCache.get(mUrl);
			if (bitmap == null) {
				// Two tasks for the same URL can both miss the cache and both download; the later
				// put replaces the earlier bitmap.
				bitmap = ImageLoader.downloadBitmap(mUrl);
				if (bitmap != null)
					mCache.put(mUrl, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = mImageViewReference.get();
			// The tag test drops a bitmap whose row has since been bound to another URL.
			if (bitmap != null && imageView != null && mUrl.equals(imageView.getTag()))
				imageView.setImageBitmap(bitmap);
		}
	}
}
