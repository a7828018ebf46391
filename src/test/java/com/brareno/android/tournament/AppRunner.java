/*
 * Test helper that runs the app under Robolectric. startSplash resets the ApiServer data, lets a
 * test change it, and launches SplashActivity. The main-menu methods wait until the splash starts
 * its next activity and build MainMenuActivity from that intent. waitFor turns the main looper and
 * sleeps in turn so that background requests can finish. The remaining methods tap rows, drag a
 * finger and collect the visible text of view trees for assertions.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import apistub.ApiData;
import apistub.ApiServer;

/**
 * Runs the app under Robolectric the way a user does: starts it from SplashActivity against the
 * stand-in API, waits for what the screens show and reads their text.
 */
public final class AppRunner {

	/**
	 * Wall-clock limit for waitFor, in milliseconds.
	 */
	private static final long TIMEOUT_MILLIS = 30000;

	private AppRunner() {}

	/**
	 * Starts the stand-in API (fresh data) and launches SplashActivity.
	 */
	public static SplashActivity startSplash() {
		return startSplash(data -> {});
	}

	/**
	 * Starts the stand-in API with fresh data, lets the caller adjust that data (e.g. no tournaments),
	 * then launches SplashActivity.
	 */
	public static SplashActivity startSplash(Consumer<ApiData> adjust) {
		// The reset comes before the adjustment, so each test changes fresh data and sees nothing
		// left by an earlier test.
		ApiServer.reset();
		adjust.accept(ApiServer.data());
		// setup runs create, start and resume, so the splash begins its work at once.
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/**
	 * Starts the app with the age gate already passed and returns the main menu it moves on to.
	 */
	public static MainMenuActivity startToMainMenu() {
		return startToMainMenu(data -> {});
	}

	/**
	 * The same, with the stand-in's fresh data adjusted first (e.g. other microsite settings).
	 */
	public static MainMenuActivity startToMainMenu(Consumer<ApiData> adjust) {
		// Set before the splash starts, so the splash skips the age gate.
		TournamentPrefs.setPassedAgeGate(TournamentApp.getContext(), true);
		return mainMenuAfter(startSplash(adjust));
	}

	/**
	 * Waits until the splash finishes and starts the activity it asked for.
	 */
	public static MainMenuActivity mainMenuAfter(final Activity splash) {
		return menuControllerAfter(splash).get();
	}

	/**
	 * The same, returning the main menu's controller (e.g. to recreate it as a rotation does).
	 */
	public static ActivityController<MainMenuActivity> menuControllerAfter(final Activity splash) {
		// peekNextStartedActivity leaves the intent in place; getNextStartedActivity then takes
		// it.
		waitFor("the main menu to be started", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Robolectric only records a started activity, so the main menu is built here from the
		// splash's intent.
		ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup();
		idle();
		return menu;
	}

	/**
	 * Runs the main thread's queue (and timers) until the condition holds, letting background
	 * tasks finish meanwhile.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		// Each round moves the main looper 50 ms forward, running due messages and timers, then
		// sleeps 20 ms of real time for background threads; with the 30 s limit that is at most
		// about 1500 rounds.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag and goes on waiting; the loop ends only on the
				// condition or the timeout.
				Thread.currentThread().interrupt();
			}
		}
		// Runs whatever the condition's change posted, so the caller sees a settled screen.
		idle();
	}

	/**
	 * The screen on top of the main menu's container.
	 */
	public static android.support.v4.app.Fragment top(MainMenuActivity menu) {
		return menu.getSupportFragmentManager().findFragmentById(R.id.menuitem_detail_container);
	}

	/**
	 * Opens the sliding menu with the home icon, taps its row at this position and returns the
	 * screen it opens.
	 */
	public static android.support.v4.app.Fragment openSlidingRow(MainMenuActivity menu, int position) {
		// The home item opens the sliding menu, whose rows are then found in menu_frame's list.
		shadowOf(menu).clickMenuItem(android.R.id.home);
		idle();
		android.widget.ListView rows = (android.widget.ListView) menu.findViewById(R.id.menu_frame)
				.findViewById(android.R.id.list);
		rows.performItemClick(null, position, position);
		idle();
		return top(menu);
	}

	/**
	 * Taps the main-menu row with this name (the menu must be on top) and returns the screen it opens.
	 */
	public static android.support.v4.app.Fragment openMenuRow(MainMenuActivity menu, String name) {
		android.widget.ListView rows = (android.widget.ListView) top(menu).getView().findViewById(android.R.id.list);
		// There is no break, so every row with this name is tapped; with no match nothing is
		// tapped and the current screen is returned.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItemAtPosition(i).toString().equals(name))
				rows.performItemClick(null, i, i);
		idle();
		return top(menu);
	}

	/**
	 * Drags a finger sideways across the view at mid-height, from fromX to toX in the given time (a
	 * fast drag flings), then lets the main thread run.
	 */
	public static void swipe(View view, float fromX, float toX, long millis) {
		long t = android.os.SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Ten moves, evenly spaced in time and distance: from 300 to 20 over 100 ms, each moves 28
		// px in 10 ms.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + millis * i / 10,
					android.view.MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + millis, android.view.MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}

	/**
	 * A rule that sets the device's time zone to UTC for each test (so the stand-in's times fall on
	 * known days and hours) and restores it after.
	 */
	public static org.junit.rules.TestRule inUtc() {
		return new org.junit.rules.ExternalResource() {
			private java.util.TimeZone mSaved;

			@Override
			protected void before() {
				// Saved per test and restored in after, so other tests keep the JVM's default
				// zone.
				mSaved = java.util.TimeZone.getDefault();
				java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
			}

			@Override
			protected void after() {
				java.util.TimeZone.setDefault(mSaved);
			}
		};
	}

	public static void idle() {
		// Runs the main looper's queued tasks without moving the clock, unlike the idleFor calls
		// in waitFor.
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
		// A view that is not VISIBLE is skipped along with all its children.
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// The text is trimmed, and blank text is left out.
			if (text != null && text.toString().trim().length() > 0)
				out.add(text.toString().trim());
		}
		// Checked before ViewGroup because an AdapterView is one. Its rows come from the adapter
		// as one fresh view per row, so rows out of sight count too, and the list's own child
		// views are not read twice.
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
