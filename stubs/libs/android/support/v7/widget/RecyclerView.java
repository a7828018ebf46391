/*
 * Stand-in for RecyclerView of the support library's recyclerview-v7 (android.support.v7.widget): not the
 * real library, which is only served for support libraries this app cannot use. A plain working view:
 * it makes one ViewHolder per adapter item through the adapter, lets its LayoutManager measure and place
 * them, rebuilds them on Adapter.notifyDataSetChanged(), and scrolls vertically by dragging or through
 * the LayoutManager's scrollToPosition(). Holders are reused when the data changes; items off screen
 * are still made (no recycling while scrolling).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an adapter's items, placed by a LayoutManager.
 */
public class RecyclerView extends ViewGroup {
	private Adapter mAdapter;
	private LayoutManager mLayout;
	/** The holders on screen, in adapter order. */
	private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
	/** Height of all laid out items, set by the LayoutManager. */
	private int mContentHeight;

	private final int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private boolean mIsBeingDragged;

	/**
	 * Made by layout inflation.
	 */
	public RecyclerView(Context context, AttributeSet attrs) {
		// Only this constructor exists here; the real RecyclerView can also be made from a Context
		// alone or with a default style attribute.
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Sets what measures and places the items.
	 */
	public void setLayoutManager(LayoutManager layout) {
		if (mLayout != null) {
			mLayout.mRecyclerView = null;
		}
		mLayout = layout;
		if (mLayout != null) {
			// A LayoutManager already serving another RecyclerView is taken over without a check;
			// the real setLayoutManager throws IllegalArgumentException for it.
			mLayout.mRecyclerView = this;
		}
		requestLayout();
	}

	/**
	 * Sets the adapter and shows its items.
	 */
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.mRecyclerView = null;
		}
		removeAllViews();
		mHolders.clear();
		mAdapter = adapter;
		if (mAdapter != null) {
			// An adapter remembers one RecyclerView, so a second one takes its notifications from
			// the first; the real Adapter notifies every RecyclerView it is attached to.
			mAdapter.mRecyclerView = this;
		}
		dataSetChanged();
	}

	/**
	 * Binds every item again, reusing the current holders in order and making more when needed.
	 */
	@SuppressWarnings("unchecked")
	void dataSetChanged() {
		List<ViewHolder> scrap = new ArrayList<ViewHolder>(mHolders);
		removeAllViews();
		mHolders.clear();
		if (mAdapter != null) {
			int count = mAdapter.getItemCount();
			for (int position = 0; position < count; position++) {
				ViewHolder holder = position < scrap.size() ? scrap.get(position)
						: mAdapter.onCreateViewHolder(this, 0);
				mAdapter.onBindViewHolder(holder, position);
				mHolders.add(holder);
				addView(holder.itemView);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mLayout == null) {
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		} else {
			mLayout.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mLayout == null) {
			return;
		}
		mContentHeight = mLayout.onLayoutChildren();
		int y = getScrollY();
		if (mLayout.mPendingScrollPosition >= 0) {
			if (mLayout.mPendingScrollPosition < getChildCount()) {
				y = getChildAt(mLayout.mPendingScrollPosition).getTop() - getPaddingTop();
			}
			mLayout.mPendingScrollPosition = -1;
		}
		scrollTo(0, clampScrollY(y));
	}

	/**
	 * Lets the LayoutManager set this view's measured size.
	 */
	void setMeasuredSize(int width, int height) {
		setMeasuredDimension(width, height);
	}

	private int clampScrollY(int y) {
		int max = Math.max(0, mContentHeight + getPaddingTop() + getPaddingBottom() - getHeight());
		return Math.max(0, Math.min(y, max));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mLastY = mDownY;
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mIsBeingDragged = true;
					mLastY = ev.getY();
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mLastY = mDownY;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mIsBeingDragged = true;
					mLastY = ev.getY();
				}
				if (mIsBeingDragged) {
					scrollTo(0, clampScrollY(getScrollY() + (int) (mLastY - ev.getY())));
					mLastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release stops the scroll where it is; the real RecyclerView flings on with the
				// finger's velocity.
				mIsBeingDragged = false;
				break;
		}
		return true;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Without a LayoutManager this still answers; the real RecyclerView asks its LayoutManager
		// for RecyclerView.LayoutParams and throws IllegalStateException when there is none.
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	/**
	 * Makes and binds the views of a data set's items.
	 *
	 * @param <VH> the holder type the adapter makes
	 */
	public static abstract class Adapter<VH extends ViewHolder> {
		RecyclerView mRecyclerView;

		/**
		 * Makes a holder for an item; parent is the RecyclerView, viewType always 0 (one view type).
		 */
		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		/**
		 * Shows the item at the given position in the holder.
		 */
		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		/**
		 * Shows the data set again: every item is bound anew.
		 */
		public final void notifyDataSetChanged() {
			if (mRecyclerView != null) {
				// Rebinds every item before returning; the real call only marks the data as
				// changed and binds at the next layout pass.
				mRecyclerView.dataSetChanged();
			}
		}
	}

	/**
	 * Holds the view of one item.
	 */
	public static abstract class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			// A null itemView is accepted; the real ViewHolder throws IllegalArgumentException.
			this.itemView = itemView;
		}
	}

	/**
	 * Measures and places the RecyclerView's item views.
	 */
	public static abstract class LayoutManager {
		RecyclerView mRecyclerView;
		/** Adapter position to scroll to at the next layout, or -1. */
		int mPendingScrollPosition = -1;

		/**
		 * Measures the items and sets the RecyclerView's size (setMeasuredSize).
		 */
		abstract void onMeasure(int widthSpec, int heightSpec);

		/**
		 * Places the measured items, without scrolling, and returns the height they take.
		 */
		abstract int onLayoutChildren();

		/**
		 * Scrolls so that the item at the given position starts at the top, at the next layout.
		 */
		public void scrollToPosition(int position) {
			mPendingScrollPosition = position;
			if (mRecyclerView != null) {
				mRecyclerView.requestLayout();
			}
		}
	}
}
