/*
 * Drives the main menu activity under Robolectric against the ApiServer test server, starting the
 * app through AppRunner and settling the main looper after every action. The private helpers tab,
 * back and home each perform one UI action and then call AppRunner.idle, so fragment transactions
 * and posted work have already run when the next assertion reads state. Assertions read the
 * fragment manager's back stack, the fragment AppRunner.top reports, view visibility and the
 * drawable resource a view was built from. The push tests also read the registrations and
 * subscriptions that ApiServer recorded, and the registrar and prefs state on the device.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.brareno.android.tournament.AppRunner.top;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.content.SlidingMenuContent;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.SplashActivity;
import com.brareno.android.tournament.ui.fragments.AddContentFragment;
import com.brareno.android.tournament.ui.fragments.MainMenuFragment;
import com.brareno.android.tournament.ui.fragments.StreamFragment;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;
import apistub.Call;

/**
 * Main menu, tabs, Back and banner; sliding menu; push registration: the app started
 * against the stand-in, then used by taps.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** Every main-menu row opens its screen under the row's title; Back returns to the menu. */
	@Test
	public void everyRowOpensItsScreen() {
		// The rows come from the app's own main-menu content, so the loop follows whatever rows it
		// holds. The count is pinned to six so that an added or dropped row fails here first.
		MainMenuActivity activity = AppRunner.startToMainMenu();
		List<BaseMenuItem> rows = TournamentApp.getMainMenuContent().getItems();
		assertEquals(6, rows.size());
		for (BaseMenuItem row : rows) {
			Fragment screen = AppRunner.openMenuRow(activity, row.name);
			assertEquals(row.fragmentClass, screen.getClass());
			// title() upper-cases the shown title and the row name is upper-cased here, so letter
			// case is ignored: a row named "Results" passes whether the screen shows "Results" or
			// "RESULTS".
			assertEquals(row.name.toUpperCase(), title(screen));
			// Back must return to the menu before the next row opens. Otherwise each screen would
			// open over the previous one, and the MainMenuFragment check would be testing a deeper
			// stack.
			back(activity);
			assertTrue(top(activity) instanceof MainMenuFragment);
		}
	}

	/** Tabs open once, highlight the topmost tab, pop back to a tab on the stack; the Back order. */
	@Test
	public void tabsAndBack() {
		MainMenuActivity activity = AppRunner.startToMainMenu();
		tab(activity, R.id.navmenu_stream);
		assertTrue(top(activity) instanceof StreamFragment);
		assertHighlighted(activity, R.id.navmenu_stream, R.drawable.tab_stream_on);
		tab(activity, R.id.navmenu_post);
		assertTrue(top(activity) instanceof AddContentFragment);
		assertHighlighted(activity, R.id.navmenu_post, R.drawable.tab_add_on);
		tab(activity, R.id.navmenu_stream);
		// Tapping Stream again pops back to its existing entry instead of pushing a second one.
		// Add Content is dropped, leaving two entries, the main menu and Stream, rather than
		// three.
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(top(activity) instanceof StreamFragment);
		assertHighlighted(activity, R.id.navmenu_stream, R.drawable.tab_stream_on);

		// Back: first the sliding menu, then web history, then the stack, then the activity.
		home(activity);
		// This WebView's history entries are recorded, not loaded, by Robolectric's shadow.
		// Handing it to the activity gives Back web history to go back through, and the shadow
		// counts the goBack calls.
		WebView web = new WebView(activity);
		shadowOf(web).pushEntryToHistory(Consts.BASE_CMS_URL);
		shadowOf(web).pushEntryToHistory(Consts.BASE_CMS_URL + "more");
		activity.setWebView(web);
		back(activity);
		assertFalse(menuShowing(activity));
		// The first Back only closed the sliding menu that home() opened, so the WebView was never
		// asked to go back.
		assertEquals(0, shadowOf(web).getGoBackInvocations());
		back(activity);
		// The second Back went back one page in the web history and left both fragment entries in
		// place.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
		// With the WebView at its first entry, this Back reaches the fragment stack and pops
		// Stream, leaving only the main menu's entry.
		back(activity);
		assertTrue(top(activity) instanceof MainMenuFragment);
		assertHighlighted(activity, R.id.navmenu_menu, R.drawable.tab_menu_on);
		assertFalse(activity.isFinishing());
		// Only the main menu's own entry is left, so Back does not pop it and finishes the
		// activity instead.
		back(activity);
		assertTrue(activity.isFinishing());
	}

	/** After a rotation the stack and the highlighted tab are the ones restored, with no second root. */
	@Test
	public void rotationKeepsTheStack() {
		// The age gate is marked passed before the splash starts, so the splash does not stop
		// there. menuControllerAfter returns the ActivityController so that the test can recreate
		// the activity.
		TournamentPrefs.setPassedAgeGate(TournamentApp.getContext(), true);
		org.robolectric.android.controller.ActivityController<MainMenuActivity> rotated =
				AppRunner.menuControllerAfter(AppRunner.startSplash());
		tab(rotated.get(), R.id.navmenu_post);
		// recreate tears down and rebuilds the activity from its saved state, as a rotation does,
		// and idle lets the restored transactions run. Two entries means onCreate added no second
		// main-menu root on top of the restored stack.
		rotated.recreate();
		AppRunner.idle();
		assertEquals(2, rotated.get().getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(top(rotated.get()) instanceof AddContentFragment);
		assertHighlighted(rotated.get(), R.id.navmenu_post, R.drawable.tab_add_on);
	}

	/** The banner shows each type's background, hides on a tap and after the delay. */
	@Test
	public void notificationBanner() {
		MainMenuActivity activity = AppRunner.startToMainMenu();
		View holder = activity.findViewById(R.id.holder_notification);
		// Each pair is a notification type and the drawable its banner background must be created
		// from.
		int[][] types = {{Consts.NOTIFICATION_SUCCESS, R.drawable.alertbg_success},
				{Consts.NOTIFICATION_WARNING, R.drawable.alertbg_warning},
				{Consts.NOTIFICATION_ERROR, R.drawable.alertbg_error}};
		for (int[] type : types) {
			activity.showNotification(type[0], "note " + type[0]);
			assertEquals(View.VISIBLE, holder.getVisibility());
			assertEquals("note " + type[0], ((TextView) activity.findViewById(R.id.tv_notification_text)).getText().toString());
			// getCreatedFromResId gives the resource the ImageView's drawable was loaded from,
			// which identifies the background chosen for the type.
			assertEquals(type[1], shadowOf(((ImageView) activity.findViewById(R.id.iv_notification_bg)).getDrawable()).getCreatedFromResId());
			// A tap hides the banner at once, so each type in the loop starts from a hidden
			// banner.
			holder.performClick();
			assertEquals(View.GONE, holder.getVisibility());
		}
		activity.showNotification(Consts.NOTIFICATION_SUCCESS, "later");
		// The clock is advanced to 10 ms short of NOTIFICATION_HIDE_DELAY and then 20 ms more, so
		// the checks fall at delay minus 10 and delay plus 10. For a delay D, the banner is still
		// visible at D−10 and hidden at D+10, once the posted hide has run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Consts.NOTIFICATION_HIDE_DELAY - 10));
		assertEquals(View.VISIBLE, holder.getVisibility());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(View.GONE, holder.getVisibility());
	}

	/** The home icon toggles the sliding menu; each row opens its screen and closes the menu. */
	@Test
	public void slidingMenuRowsOpenTheirScreens() {
		MainMenuActivity activity = AppRunner.startToMainMenu();
		home(activity);
		assertTrue(menuShowing(activity));
		home(activity);
		assertFalse(menuShowing(activity));
		// Row 0 is skipped here because it leads back to the main menu. It is opened at the end of
		// the test instead.
		for (int i = 1; i < SlidingMenuContent.ITEMS.size(); i++) {
			AppRunner.openSlidingRow(activity, i);
			assertFalse(menuShowing(activity));
			assertEquals(SlidingMenuContent.ITEMS.get(i).fragmentClass, top(activity).getClass());
		}
		// Four entries are the main menu plus one for each screen opened in the loop, so each row
		// pushed a new screen and none replaced another.
		assertEquals(4, activity.getSupportFragmentManager().getBackStackEntryCount());
		// A row whose screen is on the stack pops back to it; Home pops back to the main menu.
		AppRunner.openSlidingRow(activity, 1);
		assertEquals(SlidingMenuContent.ITEMS.get(1).fragmentClass, top(activity).getClass());
		// Reopening row 1 pops the stack back to that row's existing entry, dropping the screens
		// above it, instead of pushing a duplicate.
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
		AppRunner.openSlidingRow(activity, 0);
		assertTrue(top(activity) instanceof MainMenuFragment);
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** A start registers the token, says so and subscribes the org's tournaments; the next skips. */
	@Test
	public void pushRegistration() {
		MainMenuActivity activity = AppRunner.startToMainMenu();
		// Registration runs asynchronously through the server. The wait ends only when the
		// registrar counts the device as registered and the server also holds subscriptions for
		// its token.
		AppRunner.waitFor("the push registration", () -> GCMRegistrar.isRegisteredOnServer(activity)
				&& !ApiServer.subscriptions(GCMRegistrar.getRegistrationId(activity)).isEmpty());
		String token = GCMRegistrar.getRegistrationId(activity);
		assertEquals(1, ApiServer.registrations().size());
		assertEquals(token, ApiServer.registrations().get(0).token);
		Map<String, Boolean> subscriptions = ApiServer.subscriptions(token);
		// The subscribed ids must be exactly this set, and the next check requires every value to
		// be true.
		assertEquals(new HashSet<String>(Arrays.asList("3100", "3101", "3102")), subscriptions.keySet());
		assertFalse(subscriptions.containsValue(false));
		AppRunner.waitFor("the registration message", () -> ShadowToast.showedToast("Registered with the server."));

		// A second start from the splash reaches the main menu on a device that is already
		// registered. The log line and the unchanged registration count show that the registration
		// was skipped, not repeated.
		AppRunner.mainMenuAfter(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertTrue(ShadowLog.getLogsForTag(MainMenuActivity.class.getCanonicalName()).stream()
				.anyMatch(log -> log.msg.equals("onRegistrationSkip() called")));
		assertEquals(1, ApiServer.registrations().size());
	}

	/**
	 * A server that fails push/register leaves the device unregistered; the next start registers
	 * the new id and keeps it for later subscriptions.
	 */
	@Test
	public void failedPushRegistrationIsTriedAgain() {
		// The customizer runs before the app starts and makes the server answer every path ending
		// in /push/register with a 500. The expected toast shows that registration gives up after
		// a single attempt.
		MainMenuActivity activity = AppRunner.startToMainMenu(data -> ApiServer.answerWith(
				path -> path.endsWith("/push/register"), exchange -> new Call(exchange).fail(500, "Server error")));
		// the refusal is shown and the id dropped, so the next start gets a new one
		AppRunner.waitFor("the refusal", () -> ShadowToast.showedToast("Could not register with the server after 1 attempts.")
				&& GCMRegistrar.getRegistrationId(activity).isEmpty());
		// Both the registrar's server flag and the app's own pref stay false after the refusal.
		assertFalse(GCMRegistrar.isRegisteredOnServer(activity));
		assertFalse(TournamentPrefs.getHasPushRegistered(activity));

		// After the reset the register call is answered normally, so the next start from the
		// splash registers again.
		ApiServer.reset();
		AppRunner.mainMenuAfter(Robolectric.buildActivity(SplashActivity.class).setup().get());
		AppRunner.waitFor("the registration", () -> GCMRegistrar.isRegisteredOnServer(activity));
		// The token the server received and the one kept in TournamentPrefs are both the new
		// registration id, which later subscribe calls send.
		assertEquals(GCMRegistrar.getRegistrationId(activity), ApiServer.registrations().get(0).token);
		assertEquals(GCMRegistrar.getRegistrationId(activity), TournamentPrefs.getGcmToken(activity));
	}

	private static String title(Fragment screen) {
		return ((TextView) screen.getView().findViewById(R.id.tv_title)).getText().toString().toUpperCase();
	}

	/**
	 * The click only queues the fragment transaction. The idle runs it, so top() sees the new
	 * screen.
	 */
	private static void tab(MainMenuActivity activity, int id) {
		activity.findViewById(id).performClick();
		AppRunner.idle();
	}

	private static void back(MainMenuActivity activity) {
		activity.onBackPressed();
		AppRunner.idle();
	}

	private static void home(MainMenuActivity activity) {
		// Clicking android.R.id.home stands for a tap on the action bar's home icon, which toggles
		// the sliding menu.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		AppRunner.idle();
	}

	/**
	 * The sliding menu counts as showing only while its menu_frame view is VISIBLE.
	 */
	private static boolean menuShowing(MainMenuActivity activity) {
		return activity.findViewById(R.id.menu_frame).getVisibility() == View.VISIBLE;
	}

	private static void assertHighlighted(MainMenuActivity activity, int id, int drawable) {
		// A tab is highlighted when its background was built from its "on" drawable, so the
		// resource id of the background is compared.
		assertEquals(drawable, shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
	}
}
