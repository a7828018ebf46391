/*
 * Image view that calls its BasicCallback each time a non-null drawable is set on it, so a photo
 * page can react once the picture arrives.
 */
package com.brareno.android.tournament.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brareno.android.tournament.utils.BasicCallback;

/**
 * The image view of a single photo page. It tells its callback when an image is set on it, so
 * the page can hide its loading spinner once the photo shows.
 */
public class TouchImageView extends ImageView {

	private BasicCallback mCallback;

	/**
	 * Made by layout inflation.
	 */
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(BasicCallback callback) {
		mCallback = callback;
	}

	/**
	 * setImageBitmap also ends here; the placeholder set with setImageResource does not.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Both a callback and a drawable are needed; clearing the image with null does not call
		// back.
		if (mCallback != null && drawable != null) {
			mCallback.onCallback();
		}
	}
}
