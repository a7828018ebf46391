/*
 * Reports a horizontal scroll view's touch gestures and scroll changes to one listener, and lets
 * that listener take over scrolls and flings. Every touch event goes first through a
 * GestureDetector, whose scroll and fling callbacks ask the listener. An event the listener claims
 * is kept from the scroll view's own handling, and a claimed fling is ended with a cancel.
 * Scroll-position and over-scroll changes are forwarded as they happen, and with no listener the
 * view behaves as a plain HorizontalScrollView.
 */
package com.brareno.android.tournament.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its scroll changes, scroll gestures, the lifting of the
 * finger, flings and over-scrolls to a listener. A listener that consumes a scroll or a fling
 * stops the view from scrolling or flinging by itself.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

	public interface ObservableHorizontalScrollViewListener {
		void onHorizScrollChanged(int x, int y);

		/**
		 * @return true to stop the view from following this scroll
		 */
		boolean onHorizScroll(MotionEvent e, float distanceX);

		/**
		 * The finger was lifted (or the gesture cancelled) at scroll position x.
		 */
		void onHorizScrollUp(int x);

		/**
		 * @return true to stop the view's own fling
		 */
		boolean onHorizFling(MotionEvent e1, float velocityX);

		void onHorizOverScrolled(int scrollX, boolean clampedX);
	}

	/**
	 * Null until setScrollListener; while it is null, dispatchTouchEvent bypasses the detector, so
	 * the gesture callbacks are only reached with a listener set.
	 */
	private ObservableHorizontalScrollViewListener mListener;
	private final GestureDetector mGestureDetector;

	/**
	 * Made by layout inflation.
	 */
	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// SimpleOnGestureListener's onDown returns false, so a down event is never consumed and
		// always reaches the scroll view and its children.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return mListener.onHorizScroll(e2, distanceX);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Passes the gesture's first (down) event, not the up that ends the fling.
				return mListener.onHorizFling(e1, velocityX);
			}
		});
	}

	public void setScrollListener(ObservableHorizontalScrollViewListener listener) {
		mListener = listener;
	}

	/**
	 * The gestures are read here rather than in onTouchEvent, so the detector also sees the down
	 * event that a child (the bracket grid) receives first.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListener == null) {
			return super.dispatchTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		// True when the listener claimed a scroll on a move or a fling on the up; the scroll view
		// then never sees that event, so it does not move by itself.
		boolean consumed = mGestureDetector.onTouchEvent(ev);
		boolean handled = true;
		if (!consumed) {
			handled = super.dispatchTouchEvent(ev);
		} else if (action == MotionEvent.ACTION_UP) {
			// A consumed fling: the drag ends without the view's own fling.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		// Reported whether or not the gesture was claimed, after the scroll view has handled the
		// event.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mListener.onHorizScrollUp(getScrollX());
		}
		return handled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onHorizScrollChanged(l, t);
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (mListener != null) {
			mListener.onHorizOverScrolled(scrollX, clampedX);
		}
	}
}
