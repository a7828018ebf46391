/*
 * Stand-in for the GCM client helper's constants (com.google.android.gcm.GCMConstants): not the real
 * library. The names of the broadcast with which the push service tells the app about a registration.
 */
package com.google.android.gcm;

/**
 * Intent names used between the push service and the app.
 */
public final class GCMConstants {

	/**
	 * Action of the broadcast that brings the outcome of register() or unregister().
	 */
	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";

	/**
	 * Extra holding the registration id handed out by register().
	 */
	public static final String EXTRA_REGISTRATION_ID = "registration_id";

	/**
	 * Extra (the package name) present when unregister() succeeded.
	 */
	public static final String EXTRA_UNREGISTERED = "unregistered";

	private GCMConstants() {
	}
}
