/*
 * Stand-in for StaggeredGridLayoutManager of the support library's recyclerview-v7
 * (android.support.v7.widget): not the real library. It places a RecyclerView's items in spanCount
 * equal columns, filling each row left to right (item p goes to column p % spanCount of row
 * p / spanCount); a row is as tall as its tallest item. Items are as wide as a column, less their
 * margins. Only the VERTICAL orientation is laid out.
 */
package android.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out items in a grid of spanCount columns.
 */
public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
	public static final int VERTICAL = 1;

	private final int mSpanCount;
	/** Width of one column, set when measuring. */
	private int mSpanWidth;

	/**
	 * orientation: VERTICAL, the only one there is.
	 */
	public StaggeredGridLayoutManager(int spanCount, int orientation) {
		// orientation is ignored, so HORIZONTAL (0) items still stack in columns; the real class
		// lays them out in rows that scroll sideways.
		mSpanCount = spanCount;
	}

	@Override
	void onMeasure(int widthSpec, int heightSpec) {
		RecyclerView rv = mRecyclerView;
		int paddingH = rv.getPaddingLeft() + rv.getPaddingRight();
		int count = rv.getChildCount();

		int width;
		if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.UNSPECIFIED) {
			// No width given: a column is as wide as the widest item.
			mSpanWidth = 0;
			for (int i = 0; i < count; i++) {
				View child = rv.getChildAt(i);
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
				int childWidthSpec = lp.width >= 0
						? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
						: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				child.measure(childWidthSpec, getChildHeightSpec(lp));
				mSpanWidth = Math.max(mSpanWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
			}
			width = mSpanWidth * mSpanCount + paddingH;
		} else {
			width = View.MeasureSpec.getSize(widthSpec);
			mSpanWidth = Math.max(0, width - paddingH) / mSpanCount;
		}

		int contentHeight = 0;
		int rowHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = rv.getChildAt(i);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			int childWidth = Math.max(0, mSpanWidth - lp.leftMargin - lp.rightMargin);
			child.measure(View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY),
					getChildHeightSpec(lp));
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			if (i % mSpanCount == mSpanCount - 1 || i == count - 1) {
				contentHeight += rowHeight;
				rowHeight = 0;
			}
		}

		int height = contentHeight + rv.getPaddingTop() + rv.getPaddingBottom();
		if (View.MeasureSpec.getMode(heightSpec) != View.MeasureSpec.UNSPECIFIED) {
			height = View.resolveSize(height, heightSpec);
		}
		rv.setMeasuredSize(width, height);
	}

	@Override
	int onLayoutChildren() {
		RecyclerView rv = mRecyclerView;
		int count = rv.getChildCount();
		int top = rv.getPaddingTop();
		int rowStart = 0;
		while (rowStart < count) {
			int rowEnd = Math.min(rowStart + mSpanCount, count);
			int rowHeight = 0;
			for (int i = rowStart; i < rowEnd; i++) {
				View child = rv.getChildAt(i);
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
				int left = rv.getPaddingLeft() + (i - rowStart) * mSpanWidth + lp.leftMargin;
				int childTop = top + lp.topMargin;
				child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
				rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
			// The next row starts below this row's tallest item, which leaves gaps under shorter
			// ones; the real class puts each item in the column that ends highest, so its columns
			// grow independently.
			top += rowHeight;
			rowStart = rowEnd;
		}
		return top - rv.getPaddingTop();
	}

	/**
	 * Items take the height they ask for: an exact height, or as much as their content needs.
	 */
	private static int getChildHeightSpec(ViewGroup.MarginLayoutParams lp) {
		if (lp.height >= 0) {
			return View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
		}
		return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}
}
