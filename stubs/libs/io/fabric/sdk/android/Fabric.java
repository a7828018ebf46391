/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric): not the real library. with() logs the
 * kits it is given and keeps them in memory so getKit() can hand them out; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the given kits and keeps them for later lookup.
 */
public class Fabric {
	private static final String TAG = Fabric.class.getSimpleName();

	private static Fabric sInstance;

	private final List<Kit> mKits;

	private Fabric(List<Kit> kits) {
		mKits = kits;
	}

	/**
	 * Starts Fabric with the given kits. Each call starts afresh with its own kits (the application
	 * calls it once per process).
	 */
	public static Fabric with(Context context, Kit... kits) {
		List<Kit> list = Arrays.asList(kits);
		for (Kit kit : list) {
			Log.i(TAG, "Starting " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
		}
		// Later calls replace the kits here; the real Fabric keeps its first instance and ignores
		// the kits of later calls.
		sInstance = new Fabric(list);
		return sInstance;
	}

	/**
	 * The kit of the given class that with() was given, or null if it was not among them.
	 *
	 * @throws IllegalStateException when with() has not been called.
	 */
	public static <T extends Kit> T getKit(Class<T> type) {
		if (sInstance == null) {
			throw new IllegalStateException("Fabric.with() has not been called");
		}
		for (Kit kit : sInstance.mKits) {
			if (type.isInstance(kit)) {
				return type.cast(kit);
			}
		}
		return null;
	}
}
