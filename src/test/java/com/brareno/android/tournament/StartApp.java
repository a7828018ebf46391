/*
 * Runs the real start-up flow under Robolectric and prints each screen's visible text instead of
 * asserting anything. The splash runs first. If the age-gate dialog appears, it is either left
 * open because no dob property was given, or filled from the property and submitted. The run then
 * waits for the main menu. When a tournament became current, the first menu row is opened and its
 * announcements are printed once the list has rows. Every early return ends the run after printing
 * the last screen reached.
 */
package com.brareno.android.tournament;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a user would and prints what the screens show (README: "Start the app").
 * Not a test: it asserts nothing, and `mvn test` leaves it out by its name.
 * -Ddob=yyyy-MM-dd answers the age gate.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		SplashActivity splash = AppRunner.startSplash();
		show("Splash", splash);
		// Either outcome ends the wait: a finishing splash went straight on, and a showing dialog
		// is the age gate.
		AppRunner.waitFor("the splash to move on", () -> splash.isFinishing()
				|| (AppRunner.latestDialog() != null && AppRunner.latestDialog().isShowing()));

		Dialog gate = AppRunner.latestDialog();
		if (gate != null && gate.isShowing()) {
			System.out.println("== Age gate ==");
			String dob = System.getProperty("dob");
			if (dob == null || dob.isEmpty()) {
				System.out.println("(no -Ddob=yyyy-MM-dd given: the gate stays open)");
				return;
			}
			String[] parts = dob.split("-");
			DatePicker picker = (DatePicker) gate.findViewById(R.id.dp_date_of_birth);
			// DatePicker months count from zero, so a month field of 03 is passed as 2; a value
			// without three dash-separated numbers throws here.
			picker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
			System.out.println("date of birth: " + dob);
			((Button) gate.findViewById(R.id.btn_submit_dob)).performClick();
			AppRunner.idle();
			// A gate still showing after the click means the date was refused, so the dialog's own
			// text, such as its error line, is printed.
			if (gate.isShowing()) {
				for (String line : AppRunner.texts(gate.getWindow().getDecorView()))
					System.out.println("  " + line);
				System.out.println("(the gate stays open)");
				return;
			}
		}

		MainMenuActivity menu = AppRunner.mainMenuAfter(splash);
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		Tournament current = TournamentApp.getCurrentlySelectedTournament();
		show("Main menu" + (current == null ? "" : " of " + current.getName() + " (starts " + current.getStart_date() + ")"), menu);
		// Without a current tournament the menu has no rows worth opening.
		if (current == null)
			return;

		// The user taps the first row and reads the announcements.
		View screen = AppRunner.openMenuRow(menu, "Announcements").getView();
		final ListView list = (ListView) screen.findViewById(android.R.id.list);
		AppRunner.waitFor("the announcements", () -> list.getCount() > 0);
		show("Announcements", screen);
	}

	private static void show(String title, android.app.Activity activity) {
		show(title, activity.getWindow().getDecorView());
	}

	private static void show(String title, View view) {
		System.out.println("== " + title + " ==");
		for (String line : AppRunner.texts(view))
			System.out.println("  " + line);
	}
}
