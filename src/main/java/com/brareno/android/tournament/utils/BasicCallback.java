/*
 * Declares a single no-argument method for passing plain callbacks around.
 */
package com.brareno.android.tournament.utils;

/**
 * A callback without arguments.
 */
public interface BasicCallback {

	void onCallback();
}
