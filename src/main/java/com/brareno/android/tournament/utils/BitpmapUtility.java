/*
 * Decides whether a drawable resource looks bright by decoding it and averaging the luma of every
 * pixel.
 */
package com.brareno.android.tournament.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

public class BitpmapUtility {

	/**
	 * Average luma (0-255) above which an image counts as bright.
	 */
	private static final int BRIGHTNESS_THRESHOLD = 128;

	private BitpmapUtility() {
	}

	/**
	 * Decodes the drawable and tells whether its average luma (0.299 R + 0.587 G + 0.114 B) is
	 * bright. A drawable that can't be decoded as a bitmap counts as dark.
	 */
	public static boolean isBright(Context context, int drawableResId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResId);
		if (bitmap == null)
			return false;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel: a 200 x 100 image fills 20000 slots, which are copied out before the
		// bitmap is freed.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The bitmap is recycled right after the copy, because from here on only the pixel array
		// is read.
		bitmap.recycle();
		if (pixels.length == 0)
			return false;

		double lumaSum = 0;
		for (int pixel : pixels) {
			lumaSum += 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
		}
		// An image that is half white and half black averages about 127.5, so it counts as dark.
		return lumaSum / pixels.length >= BRIGHTNESS_THRESHOLD;
	}
}
