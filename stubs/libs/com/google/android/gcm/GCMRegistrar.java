/*
 * Stand-in for the GCM client helper (com.google.android.gcm.GCMRegistrar, from gcm.jar): not the real
 * library, and there is no push service behind it. register() hands out a registration id made from the
 * package name and a random UUID and keeps it in SharedPreferences, where getRegistrationId() reads it
 * at once. The registered-on-server flag is kept in the same SharedPreferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * Registers the device for push messages and remembers the outcome.
 */
public final class GCMRegistrar {
	private static final String TAG = GCMRegistrar.class.getSimpleName();

	private static final String PREFERENCES = "push_stand_in";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_ON_SERVER = "registered_on_server";

	private GCMRegistrar() {
	}

	/**
	 * Checks that the device can receive push messages; the stand-in serves every device.
	 */
	public static void checkDevice(Context context) {
		// Never throws, nor does checkManifest(); the real checks throw
		// UnsupportedOperationException for an unfit device and IllegalStateException for an
		// incomplete manifest.
		Log.v(TAG, "Device of " + context.getPackageName() + " can use the push stand-in");
	}

	/**
	 * Checks the app's manifest for the push declarations; the stand-in needs none.
	 */
	public static void checkManifest(Context context) {
		Log.v(TAG, "Manifest of " + context.getPackageName() + " needs nothing for the push stand-in");
	}

	/**
	 * Registers the app for the given senders. The id already handed out is kept; otherwise a new one
	 * is made.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			regId = context.getPackageName() + "-" + UUID.randomUUID().toString();
			setRegistrationId(context, regId);
		}
		// No onRegistered() callback of the app's GCMBaseIntentService follows, as it does with
		// the real helper.
		Log.i(TAG, "Registered for senders " + TextUtils.join(",", senderIds) + ": " + regId);
	}

	/**
	 * Unregisters the app: forgets its registration id.
	 */
	public static void unregister(Context context) {
		setRegistrationId(context, "");
		Log.i(TAG, "Unregistered " + context.getPackageName());
	}

	/**
	 * Releases what the helper holds for the context; the stand-in holds nothing between calls.
	 */
	public static void onDestroy(Context context) {
		Log.v(TAG, "onDestroy: nothing held for " + context.getPackageName());
	}

	/**
	 * The registration id handed out by register(), or "" if there is none.
	 */
	public static String getRegistrationId(Context context) {
		// Kept across app updates; the real helper returns "" after the app's version code
		// changes.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Whether the app said the id is registered on its own server.
	 */
	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	/**
	 * Remembers whether the id is registered on the app's own server.
	 */
	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
