/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): not the real
 * library. A small working view: the menu lies behind the content on the left; toggle() moves the
 * content right so that only the behind offset of it stays on screen, or back, at once (no animation).
 * attachToActivity() moves the activity's window into it. A swipe right that starts within
 * the touch-mode margin opens the menu; a touch on the content strip closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A menu behind the content that the content slides away from.
 */
public class SlidingMenu extends ViewGroup {
	private static final String TAG = SlidingMenu.class.getSimpleName();

	/**
	 * attachToActivity: slide the whole window, action bar included.
	 */
	public static final int SLIDING_WINDOW = 0;

	/**
	 * setTouchModeAbove: a swipe opens the menu only when it starts within the margin threshold of the
	 * left edge.
	 */
	public static final int TOUCHMODE_MARGIN = 0;

	private View mMenu;
	private View mContent;
	private boolean mMenuShowing;
	/** Width of the content that stays visible while the menu shows. */
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	/**
	 * Starts at 0, so until it is set only a touch at the very left edge can open the menu; the
	 * real library defaults to 48 dp.
	 */
	private int mTouchmodeMarginThreshold;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mCloseOnUp;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Puts this view in place of the activity's window (SLIDING_WINDOW) and makes what was there its
	 * content.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and a second attach is not refused; the real library slides only
		// the content for SLIDING_CONTENT and throws IllegalStateException when the menu is
		// already attached.
		ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
		mContent = parent.getChildAt(0);
		parent.removeView(mContent);
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContent);
	}

	/**
	 * Inflates the given layout as the menu, behind the content.
	 */
	public void setMenu(int layoutResId) {
		mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		addView(mMenu, 0);
		mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * How much the menu darkens while it slides; with no sliding there is nothing to darken.
	 */
	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setTouchmodeMarginThreshold(int threshold) {
		mTouchmodeMarginThreshold = threshold;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/**
	 * Shows the menu if the content is showing, otherwise the content.
	 */
	public void toggle() {
		setMenuShowing(!mMenuShowing);
	}

	private void setMenuShowing(boolean showing) {
		Log.v(TAG, showing ? "showing menu" : "showing content");
		mMenuShowing = showing;
		if (mMenu != null) {
			mMenu.setVisibility(showing ? VISIBLE : INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY), heightSpec);
		}
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		if (mMenu != null) {
			mMenu.layout(0, 0, getMenuWidth(), height);
		}
		if (mContent != null) {
			int left = mMenuShowing ? getMenuWidth() : 0;
			mContent.layout(left, 0, left + (r - l), height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls on the menu along the content's left edge.
		if (mShadowDrawable != null && mShadowWidth > 0 && mContent != null) {
			int left = mContent.getLeft();
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// While the menu shows, the content strip takes every touch and closes the menu.
				mCloseOnUp = mMenuShowing && mContent != null && mDownX >= mContent.getLeft();
				return mCloseOnUp;
			case MotionEvent.ACTION_MOVE:
				if (isOpeningSwipe(ev)) {
					setMenuShowing(true);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return mCloseOnUp || isInMargin(ev.getX());
			case MotionEvent.ACTION_MOVE:
				if (isOpeningSwipe(ev)) {
					setMenuShowing(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A drag on the content strip moves nothing and still closes the menu on release;
				// the real menu slides with the finger.
				if (mCloseOnUp) {
					mCloseOnUp = false;
					setMenuShowing(false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mCloseOnUp = false;
				break;
		}
		return true;
	}

	/**
	 * A rightward swipe, longer than the touch slop and more horizontal than vertical, that started
	 * in the margin while the content shows.
	 */
	private boolean isOpeningSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		return !mMenuShowing && isInMargin(mDownX) && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	private boolean isInMargin(float x) {
		// Other modes open nothing; in the real library TOUCHMODE_FULLSCREEN (1) lets a swipe
		// start anywhere and TOUCHMODE_NONE (2) turns swiping off.
		return mTouchModeAbove == TOUCHMODE_MARGIN && x <= mTouchmodeMarginThreshold;
	}

	private int getMenuWidth() {
		return Math.max(0, getMeasuredWidth() - mBehindOffset);
	}
}
