/*
 * Stand-in for the UpdateChecker library (com.rampo.updatechecker.UpdateChecker), which asks the app
 * store whether a newer version exists: not the real library. There is no store here, so start() finds
 * no newer version than the installed one and only logs that.
 */
package com.rampo.updatechecker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Checks the store for a newer version of the app.
 */
public class UpdateChecker {
	private static final String TAG = UpdateChecker.class.getSimpleName();

	private static Activity sActivity;

	/**
	 * Remembers the activity that start() checks for.
	 */
	public UpdateChecker(Activity activity) {
		sActivity = activity;
	}

	/**
	 * Checks for a newer version of the remembered activity's app; none is ever found.
	 */
	public static void start() {
		// Runs at once on the caller's thread; the real checker reads the store page in a
		// background task.
		String packageName = sActivity.getPackageName();
		String installed;
		try {
			installed = sActivity.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			installed = "unknown";
		}
		Log.i(TAG, "No newer version of " + packageName + " than " + installed + " in the store");
	}
}
