/*
 * Caches a row's child views in a SparseArray stored as the row's tag, so repeated lookups skip
 * findViewById. Before a cached view is reused, isInside walks its parents to check that it still
 * belongs to the row.
 */
package com.brareno.android.tournament.adapters.list;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;

/**
 * Schedule rows. Only its view holder is used, by StreamAdapter's game rows.
 */
public class ScheduleAdapter {

	/**
	 * Looks up a row's child views by id and keeps them in the row's tag.
	 */
	public static class ViewHolder {

		/**
		 * Returns the child of the row with this id. A kept view is used only while it is still
		 * inside the row: stream rows swap their content layout, and a view of the old layout is
		 * looked up again.
		 */
		@SuppressWarnings("unchecked")
		public static View get(View row, int id) {
			// The row's tag must be left to this holder. Any other kind of tag object fails this
			// cast with a ClassCastException.
			SparseArray<View> views = (SparseArray<View>) row.getTag();
			if (views == null) {
				views = new SparseArray<View>();
				row.setTag(views);
			}
			View view = views.get(id);
			if (view == null || !isInside(view, row)) {
				// findViewById gives null when the current layout has no such id. That null is
				// stored, and it fails the check above, so the next call looks it up again.
				view = row.findViewById(id);
				views.put(id, view);
			}
			return view;
		}

		private static boolean isInside(View view, View row) {
			if (view == row) {
				return true;
			}
			// Walks up through the parents until it reaches the row or the top. A view removed
			// from the old layout has no parent, so it fails the check.
			for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
				if (parent == row) {
					return true;
				}
			}
			return false;
		}
	}
}
