/*
 * Exercises the standings screens: the flight list and its filter, each flight's pool-play screen
 * with the popup that switches stages, and the bracket screens with their rounds. flights opens
 * Standings and waits for its three flights, and flight taps one and waits until the stage popup
 * can be opened. openPopup taps the arrows and returns the dialog only while it is showing. The
 * fragments keep the standings module and pool indexes in statics, so forgetStandings clears them
 * after each test.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brareno.android.tournament.gson.Bracket;
import com.brareno.android.tournament.gson.StandingsModule;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.BracketStandingsFragment;
import com.brareno.android.tournament.ui.fragments.StandingsBrackets;
import com.brareno.android.tournament.ui.fragments.StandingsFragment;
import com.brareno.android.tournament.ui.fragments.StandingsPoolPlayFragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Standings: flights with their filter, pool play with its switch popup, brackets and their rounds.
 */
@RunWith(RobolectricTestRunner.class)
public class StandingsTest {

	@After
	public void forgetStandings() {
		// These statics outlive the activity, so each test must fetch its own data rather than
		// inherit the previous test's.
		StandingsFragment.sStandingsModule = null;
		StandingsPoolPlayFragment.indexes = null;
	}

	/** Opens Standings from the main menu; returns its flights list once loaded. */
	private static ListView flights(MainMenuActivity menu) {
		ListView list = (ListView) AppRunner.openMenuRow(menu, "Standings").getView().findViewById(android.R.id.list);
		// The test data has three flights, so a count of three means the list has loaded.
		AppRunner.waitFor("the flights", () -> list.getCount() == 3);
		return list;
	}

	/** Taps a flight; returns its pool-play screen with the popup of its stages open. */
	private static Fragment flight(MainMenuActivity menu, ListView flights, int position) {
		flights.performItemClick(null, position, position);
		AppRunner.idle();
		Fragment pool = AppRunner.top(menu);
		// openPopup taps the arrows on every poll and returns null until a dialog is actually
		// showing, which happens only after the stages have loaded.
		AppRunner.waitFor("the stages", () -> openPopup(pool) != null);
		return pool;
	}

	/** Taps the screen's arrows; the popup shown, or null while there is none yet. */
	private static AlertDialog openPopup(Fragment screen) {
		screen.getView().findViewById(R.id.iv_arrows).performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog may return an earlier popup that was already dismissed, so only a
		// showing dialog counts.
		return popup != null && popup.isShowing() ? popup : null;
	}

	private static List<CharSequence> rows(AlertDialog popup) {
		// getItems gives the popup's item labels in the order shown.
		return Arrays.asList(shadowOf(popup).getItems());
	}

	@Test
	public void standingsListFlightsThenPoolsThenBrackets() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		ListView flights = flights(menu);
		assertEquals(Arrays.asList("STANDINGS", "U12 Boys", "U14 Girls", "U16 Boys"), AppRunner.texts(AppRunner.top(menu).getView()));
		// The pool screens read the standings module from this static, so it must be set before a
		// flight is opened.
		AppRunner.waitFor("the signed standings module", () -> StandingsFragment.sStandingsModule != null);

		Fragment pool = flight(menu, flights, 0);
		assertEquals(Arrays.asList("U12 Boys", "Pool Play", "Pool A", "Blue Hawks", "3", "0", "0"),
				AppRunner.texts(pool.getView()).subList(0, 7));
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Pool Play", "Main Bracket", "Upper Bracket", "Elimination Bracket"), rows(popup));

		// Item 1 is "Main Bracket", which replaces the pool screen with a StandingsBrackets screen
		// showing its round labels and first game.
		shadowOf(popup).clickOnItem(1);
		AppRunner.idle();
		Fragment bracket = AppRunner.top(menu);
		assertEquals(StandingsBrackets.class, bracket.getClass());
		assertEquals(Arrays.asList("Main Bracket", "Quarterfinals", "Semifinals", "Finals", "Blue Hawks", "4", "Black Panthers", "0"),
				AppRunner.texts(bracket.getView()).subList(0, 8));
	}

	@Test
	public void filterListsEachMatchingFlightOnceAtEveryKeystroke() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		ListView flights = flights(menu);
		EditText filter = (EditText) AppRunner.top(menu).getView().findViewById(R.id.clearable_edit);
		List<String> boys = Arrays.asList("U12 Boys", "U16 Boys");
		List<String> all = Arrays.asList("U12 Boys", "U14 Girls", "U16 Boys");
		for (String key : new String[] { "b", "o", "y" }) {
			filter.append(key);
			// Waiting after each letter checks the list at "b", "bo" and "boy", each of which
			// matches exactly the two Boys flights. A match listed twice or a stale list fails at
			// that keystroke.
			AppRunner.waitFor("the boys' flights at '" + filter.getText() + "'", () -> AppRunner.texts(flights).equals(boys));
		}
		filter.getText().clear();
		AppRunner.waitFor("every flight", () -> AppRunner.texts(flights).equals(all));
		filter.append("U14");
		AppRunner.waitFor("U14 Girls", () -> AppRunner.texts(flights).equals(Arrays.asList("U14 Girls")));
		// Deleting one character from "U14" leaves "U1", which matches all three flights again.
		filter.getText().delete(2, 3);
		AppRunner.waitFor("every flight again", () -> AppRunner.texts(flights).equals(all));
	}

	@Test
	public void popupListsBracketsOnlyWhereTournamentAndFlightAllowThem() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		ListView flights = flights(menu);
		List<List<CharSequence>> popups = new ArrayList<List<CharSequence>>();
		for (int i = 0; i < 3; i++) {
			flight(menu, flights, i);
			popups.add(rows(ShadowAlertDialog.getLatestAlertDialog()));
			// Each popup is dismissed and the pool screen popped before the next flight, so the
			// latest dialog always belongs to the flight just opened.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			menu.onBackPressed();
			AppRunner.idle();
		}
		// U12 Boys allows brackets, U14 Girls doesn't, U16 Boys has no settings of its own.
		assertEquals(Arrays.asList(Arrays.asList("Pool Play", "Main Bracket", "Upper Bracket", "Elimination Bracket"),
				Arrays.asList("Pool Play"), Arrays.asList("Pool Play", "Main Bracket")), popups);

		// From a bracket, the same popup leads to another bracket and back to the pools.
		Fragment pool = flight(menu, flights, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRunner.idle();
		AlertDialog popup = openPopup(AppRunner.top(menu));
		assertEquals(popups.get(0), rows(popup));
		// Item 2 of the popup opened from a bracket is "Upper Bracket", with its own rounds.
		shadowOf(popup).clickOnItem(2);
		AppRunner.idle();
		assertEquals(Arrays.asList("Upper Bracket", "First Round", "Second Round", "Finals"),
				AppRunner.texts(AppRunner.top(menu).getView()).subList(0, 4));
		shadowOf(openPopup(AppRunner.top(menu))).clickOnItem(0);
		AppRunner.idle();
		// Choosing Pool Play from a bracket pops back to the same pool fragment instance rather
		// than creating a new one.
		assertEquals(pool, AppRunner.top(menu));

		// A tournament that shows neither brackets nor standings.
		menu = AppRunner.startToMainMenu(data -> {
			for (com.google.gson.JsonElement t : data.root().getAsJsonArray("tournaments")) {
				JsonObject settings = t.getAsJsonObject().getAsJsonObject("tournament").getAsJsonObject("micrositeSettings");
				settings.addProperty("brackets", false);
				settings.addProperty("standings", false);
			}
		});
		pool = flight(menu, flights(menu), 0);
		assertEquals(Arrays.asList("Pool Play"), rows(ShadowAlertDialog.getLatestAlertDialog()));
		assertNull(((ListView) pool.getView().findViewById(android.R.id.list)).getAdapter());
	}

	/** The labels of the rounds shown, first column first. */
	private static List<String> rounds(View bracket) {
		List<String> labels = new ArrayList<String>();
		// The three round columns are read left to right, so the list shows which rounds the
		// bracket currently displays.
		for (int id : new int[] { R.id.tv_bracket_round1, R.id.tv_bracket_round2, R.id.tv_bracket_round3 })
			labels.addAll(AppRunner.texts(bracket.findViewById(id)));
		return labels;
	}

	private static void later() {
		// 150 ms of main-looper time clears the echo window, so the next swipe counts as a new
		// fling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	@Test
	public void swipesAndFlingsChangeRoundsOneAtATime() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		flight(menu, flights(menu), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRunner.idle();
		View bracket = AppRunner.top(menu).getView().findViewById(R.id.hsv_bracket);
		assertEquals(Arrays.asList("Quarterfinals", "Semifinals", "Finals"), rounds(bracket));

		// Each accepted swipe moves the view on by exactly one round, dropping the leftmost
		// column.
		AppRunner.swipe(bracket, 300, 20, 60);
		assertEquals(Arrays.asList("Semifinals", "Finals"), rounds(bracket));
		// A second fling within DeltaT's 100 ms is the same fling's echo: no change.
		AppRunner.swipe(bracket, 300, 20, 60);
		assertEquals(Arrays.asList("Semifinals", "Finals"), rounds(bracket));
		later();
		AppRunner.swipe(bracket, 300, 20, 60);
		assertEquals(Arrays.asList("Finals"), rounds(bracket));
		// Once only the final is shown, teams from earlier rounds are no longer on screen.
		assertFalse(AppRunner.texts(bracket).contains("Black Panthers"));
		later();
		// At the last round a further swipe changes nothing.
		AppRunner.swipe(bracket, 300, 20, 60);
		assertEquals(Arrays.asList("Finals"), rounds(bracket));

		// Pulling right at the left edge goes back a round; a slow drag past half a column goes on.
		later();
		AppRunner.swipe(bracket, 20, 300, 1000);
		assertEquals(Arrays.asList("Semifinals", "Finals"), rounds(bracket));
		later();
		AppRunner.swipe(bracket, 300, 100, 1000);
		assertEquals(Arrays.asList("Finals"), rounds(bracket));
	}

	/**
	 * A bracket without rounds, given to the fragment showing another bracket, clears that one's
	 * games and labels, and a fling then is no crash.
	 */
	@Test
	public void bracketWithoutRoundsShowsNothing() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		flight(menu, flights(menu), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRunner.idle();
		View bracket = AppRunner.top(menu).getView().findViewById(R.id.hsv_bracket);
		Fragment shown = AppRunner.top(menu).getChildFragmentManager().findFragmentById(R.id.fl_bracket_fragment_container);
		((BracketStandingsFragment) shown).setData(TournamentApp.getGsonInstance().fromJson("{}", Bracket.class));
		// The swipe runs after the data is cleared, so the swipe handling must cope with a bracket
		// that has no rounds.
		AppRunner.swipe(bracket, 300, 20, 60);
		assertEquals(Arrays.asList(), rounds(bracket));
		assertFalse(AppRunner.texts(bracket).contains("Blue Hawks"));
	}

	/** The standings module is fetched again for a tournament of another sport. */
	@Test
	public void standingsModuleFollowsTheSport() {
		flights(AppRunner.startToMainMenu());
		AppRunner.waitFor("the module", () -> StandingsFragment.sStandingsModule != null);
		// The module fetched for the default sport is kept, so that the second start can be
		// checked for a different instance.
		StandingsModule soccer = StandingsFragment.sStandingsModule;
		// The second start adds a standings module under key "13" and gives every tournament
		// sport_id 13, so the app must fetch that module rather than reuse the cached one.
		MainMenuActivity menu = AppRunner.startToMainMenu(data -> {
			data.root().getAsJsonObject("standings_modules").add("13", new JsonObject());
			for (com.google.gson.JsonElement t : data.root().getAsJsonArray("tournaments"))
				t.getAsJsonObject().getAsJsonObject("tournament").addProperty("sport_id", 13);
		});
		flights(menu);
		// The static holds the first module until the new fetch replaces it, so the wait needs a
		// module that is both non-null and a different instance.
		AppRunner.waitFor("the other sport's module", () -> StandingsFragment.sStandingsModule != null
				&& StandingsFragment.sStandingsModule != soccer);
	}
}
