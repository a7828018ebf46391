/*
 * Tracks one timestamp on SystemClock.elapsedRealtime, which keeps counting through sleep and is
 * unaffected by changes to the wall clock.
 */
package com.brareno.android.tournament.utils;

import android.os.SystemClock;

/**
 * Measures time elapsed since the last setNow().
 */
public class DeltaT {

	/**
	 * Negative until setNow() is first called.
	 */
	private long mLastMillis = -1;

	public void setNow() {
		mLastMillis = SystemClock.elapsedRealtime();
	}

	/**
	 * True when setNow() was called no more than millis milliseconds ago; false if it never was.
	 */
	public boolean isWithin(long millis) {
		return mLastMillis >= 0 && SystemClock.elapsedRealtime() - mLastMillis <= millis;
	}
}
