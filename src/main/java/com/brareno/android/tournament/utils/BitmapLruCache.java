/*
 * Keeps decoded bitmaps keyed by URL and weighs each by its pixel bytes, so the limit bounds
 * memory rather than the number of entries.
 */
package com.brareno.android.tournament.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Downloaded bitmaps by URL, the least recently used dropped once their bytes pass the limit.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

	public BitmapLruCache(int maxSizeBytes) {
		super(maxSizeBytes);
	}

	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
