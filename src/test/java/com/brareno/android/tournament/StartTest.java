/*
 * Start-up tests run from SplashActivity against the apistub server, and most reshape its JSON
 * data in the startSplash callback before the app fetches it. They cover choosing the current
 * tournament by nearest start date, the reduced menu when the fetch yields none, the toasts for a
 * refused product key and a failed tournaments query, a splash recreated while loading, and the
 * age gate's thirteen-year boundary and its stored pass. Static app state and server data changed
 * by a test are put back in a finally block.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.SplashActivity;
import com.brareno.android.tournament.ui.fragments.SplashFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Start and age gate, run from SplashActivity against the stand-in API.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Of the org's tournaments the one starting nearest today becomes current; its menu shows and
	 * the signed-in user's write permission for it is fetched.
	 */
	@Test
	public void nearestTournamentBecomesCurrent() {
		// Marking the gate as passed lets the splash go straight to loading instead of showing the
		// dialog.
		TournamentPrefs.setPassedAgeGate(TournamentApp.getContext(), true);
		// Stored auth data makes the app start with a signed-in user, whose write permission is
		// checked at the end.
		TournamentPrefs.saveAuthData(TournamentApp.getContext(), "winter-cup-26", TournamentApp.getGsonInstance()
				.fromJson("{\"id\":9001,\"userName\":\"casey\"}", AuthenticationItem.class));
		// In file order: 3100, 3101, 3102 of the org, 3900 of another org (starting today).
		SplashActivity splash = AppRunner.startSplash(data -> {
			JsonArray tournaments = data.root().getAsJsonArray("tournaments");
			// Offsets in days from today for the first four tournaments: the org's are 5, 3 and 40
			// days away, so 3101 at +3 is nearest, and 3900 at 0 is skipped because it belongs to
			// another org.
			int[] days = {-5, 3, 40, 0};
			for (int i = 0; i < days.length; i++)
				tournaments.get(i).getAsJsonObject().getAsJsonObject("tournament")
						.addProperty("start_date", day(days[i]));
			JsonObject payload = data.root().getAsJsonArray("organizations").get(0).getAsJsonObject()
					.getAsJsonObject("payload");
			// A window of a year on each side keeps all three org tournaments inside the query's
			// range, which is why the count below is 3 and not 4.
			payload.addProperty("tournaments_start_date", day(-365));
			payload.addProperty("tournaments_end_date", day(365));
		});
		MainMenuActivity menu = AppRunner.mainMenuAfter(splash);

		assertEquals("3101", TournamentApp.getCurrentlySelectedTournament().getId());
		assertEquals(3, TournamentApp.getTournaments().getResult().size());
		assertTrue(AppRunner.texts(menu).containsAll(Arrays.asList(
				"Announcements", "Events", "News", "Photos", "Videos", "Standings")));
		// The permission comes from a later request, so it is waited for rather than read at once.
		AppRunner.waitFor("the write permission", TournamentApp::hasWritePermissionCurrentTournament);
	}

	/** No tournament for the org: the toast, and a sliding menu without Search and My Teams. */
	@Test
	public void noTournamentsLeavesSearchAndMyTeamsOut() {
		TournamentPrefs.setPassedAgeGate(TournamentApp.getContext(), true);
		try {
			// removeTournaments leaves the fetch empty, which leads to the toast and the trimmed
			// sliding menu.
			MainMenuActivity menu = AppRunner.mainMenuAfter(AppRunner.startSplash(data -> data.removeTournaments(4410)));

			assertTrue(ShadowToast.showedToast("Couldn't fetch tournament data."));
			// Tapping home opens the sliding menu, whose frame is then read for its row labels.
			shadowOf(menu).clickMenuItem(android.R.id.home);
			assertEquals(Arrays.asList("Home", "Settings"), AppRunner.texts(menu.findViewById(R.id.menu_frame)));
		} finally {
			// This static flag and the server data outlive the test, so both are restored even
			// when an assertion fails.
			SplashFragment.isTournamentsAvailable = true;
			apistub.ApiServer.reset();
		}
	}

	/** A refused product key shows the server's message; a refused tournaments query the app's own. */
	@Test
	public void startErrorsShowToast() {
		// The server refuses a product key of "0" and answers with its own message, which becomes
		// the toast.
		AppRunner.startSplash(data -> data.root().getAsJsonArray("organizations").get(0).getAsJsonObject()
				.addProperty("product_key", "0"));
		// Toast counts add up within the test, so the second start waits for 2.
		AppRunner.waitFor("a toast", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("This app is not available for this organization.", ShadowToast.getTextOfLatestToast());

		AppRunner.startSplash(data -> data.root().getAsJsonArray("organizations").get(0).getAsJsonObject()
				.getAsJsonObject("payload").addProperty("tournaments_start_date", "soon"));
		AppRunner.waitFor("a toast", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("Couldn't fetch tournament data.", ShadowToast.getTextOfLatestToast());
		// Neither failure may go on to start another activity.
		assertEquals(null, shadowOf(TournamentApp.getInstance()).peekNextStartedActivity());
	}

	/** A splash rotated while it loads starts the main menu once. */
	@Test
	public void rotatedSplashStartsMenuOnce() {
		TournamentPrefs.setPassedAgeGate(TournamentApp.getContext(), true);
		// Fresh server data keeps edits left by another test out of this load.
		apistub.ApiServer.reset();
		org.robolectric.android.controller.ActivityController<SplashActivity> splash =
				org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup();
		// Recreating while the load runs gives a second splash instance that could also try to
		// start the menu.
		splash.recreate();
		AppRunner.mainMenuAfter(splash.get());
		AppRunner.waitFor("the splash to finish", splash.get()::isFinishing);
		// Three more seconds of main-looper time let any late second start happen before checking
		// that nothing further was launched.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(null, shadowOf(splash.get()).peekNextStartedActivity());
	}

	/** One day short of 13 years shows the red error and stays; 13 years passes and is remembered. */
	@Test
	public void ageGate() {
		SplashActivity splash = AppRunner.startSplash();
		AppRunner.waitFor("the age gate", () -> AppRunner.latestDialog() != null);
		Dialog gate = AppRunner.latestDialog();
		View error = gate.findViewById(R.id.tv_age_gate_error);
		Calendar born = Calendar.getInstance();
		// Thirteen years back plus one day puts the birthday a day ahead, so the user is still
		// twelve.
		born.add(Calendar.YEAR, -13);
		born.add(Calendar.DAY_OF_MONTH, 1);

		submit(gate, born);
		assertTrue(gate.isShowing());
		assertFalse(splash.isFinishing());
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(Color.RED, ((ColorDrawable) error.getBackground()).getColor());
		assertEquals("You must be at least 13 years old to use this app.", ((TextView) error).getText().toString());

		// One day earlier makes today exactly the thirteenth birthday, which passes.
		born.add(Calendar.DAY_OF_MONTH, -1);
		submit(gate, born);
		assertFalse(gate.isShowing());
		AppRunner.mainMenuAfter(splash);
		assertTrue(TournamentPrefs.getPassedAgeGate(splash));

		// The next start goes on without the gate.
		int dialogs = ShadowDialog.getShownDialogs().size();
		AppRunner.mainMenuAfter(AppRunner.startSplash());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	private static void submit(Dialog gate, Calendar born) {
		((DatePicker) gate.findViewById(R.id.dp_date_of_birth)).updateDate(born.get(Calendar.YEAR),
				born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
		// Idling after the click lets the dialog's handling run before the caller checks it.
		gate.findViewById(R.id.btn_submit_dob).performClick();
		AppRunner.idle();
	}

	/**
	 * Today moved by fromToday days, as yyyy-MM-dd text; Locale.US keeps the digits ASCII whatever
	 * the device locale.
	 */
	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}
}
