package com.brareno.android.tournament;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Runs the app under Robolectric the way a user does: starts it from SplashActivity against the
 * stand-in API, waits for what the screens show and reads their text.
 */
public final class AppRunner {

	private static final long TIMEOUT_MILLIS = 30000;

	private AppRunner() {}

	/**
	 * Starts the stand-in API (fresh data) and launches SplashActivity.
	 */
	public static SplashActivity startSplash() {
		ApiServer.start();
		ApiServer.reset();
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/**
	 * Starts the app with the age gate already passed and returns the main menu it moves on to.
	 */
	public static MainMenuActivity startToMainMenu() {
		ApiServer.start();
		ApiServer.reset();
		TournamentPrefs.setPassedAgeGate(TournamentApp.getContext(), true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return mainMenuAfter(splash);
	}

	/**
	 * Waits until the splash finishes and starts the activity it asked for.
	 */
	public static MainMenuActivity mainMenuAfter(final Activity splash) {
		waitFor("the main menu to be started", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
		idle();
		return menu;
	}

	/**
	 * Runs the main thread's queue (and timers) until the condition holds, letting background
	 * tasks finish meanwhile.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The visible text of a view tree, one line a text, list rows included.
	 */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				out.add(text.toString().trim());
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				collect(adapter.getView(i, null, list), out);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), out);
		}
	}
}
