/*
 * Stand-in for Crashlytics 2.x (com.crashlytics.android.Crashlytics), the crash-reporting kit: not the
 * real library. It is a Fabric kit whose core writes what it is given to the Android log; no report
 * leaves the device.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit handed to Fabric.with().
 */
public class Crashlytics extends Kit {

	/**
	 * Takes log lines and caught exceptions for the crash report.
	 */
	public final CrashlyticsCore core = new CrashlyticsCore();

	/**
	 * The instance that was handed to Fabric.with().
	 *
	 * @throws IllegalStateException when Fabric has not been started.
	 */
	public static Crashlytics getInstance() {
		// The real class also has static log() and logException(); this stub has neither.
		return Fabric.getKit(Crashlytics.class);
	}
}
