/*
 * Makes fragments reflectively from a class object.
 */
package com.brareno.android.tournament.utils;

import android.support.v4.app.Fragment;
import android.util.Log;

public class FragmentUtils {
	private static final String TAG = FragmentUtils.class.getSimpleName();

	private FragmentUtils() {
	}

	/**
	 * A new instance of the given Fragment class through its no-argument constructor, or null when
	 * it can't be made.
	 */
	public static Fragment createFragmentFromClass(Class<?> fragmentClass) {
		try {
			return (Fragment) fragmentClass.newInstance();
		} catch (Exception e) {
			// Any failure is logged and gives null. This includes a class with no public
			// no-argument constructor, an abstract class, or a class that is not a Fragment.
			Log.e(TAG, "Could not create fragment " + fragmentClass, e);
			return null;
		}
	}
}
