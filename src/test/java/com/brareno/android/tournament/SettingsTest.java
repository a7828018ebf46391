/*
 * Covers the Settings screen: its rows and version line, the About page's Back handling through
 * WebView history, the Tell a Friend share, and the per-tournament push switches. Rows are opened
 * with tap, which clicks a list position and idles. Push checks compare the switch state,
 * TournamentPrefs and what ApiServer recorded for the device's token, so the push test first waits
 * for registration before it touches any switch.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.AboutFragment;
import com.brareno.android.tournament.ui.fragments.PushNotificationsFragment;
import com.brareno.android.tournament.ui.fragments.SettingsFragment;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;

/**
 * Settings (version line, About with Back through its history, Tell a friend, push toggles).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static void tap(Fragment screen, int row) {
		ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
		// The click passes no view and uses the row index as both position and id.
		list.performItemClick(null, row, row);
		AppRunner.idle();
	}

	@Test
	public void settingsShowsVersionAboutAndTellAFriend() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		Fragment settings = AppRunner.openSlidingRow(menu, 3);
		assertTrue(settings instanceof SettingsFragment);
		assertEquals(Arrays.asList("Settings", "About Tournament", "Push Notifications", "Tell a Friend", "Sign in",
				"Version 3.1.10 (1441207125)"), AppRunner.texts(settings.getView()));

		// Row 2 is Tell a Friend. The app starts a chooser that wraps the share intent, so the
		// subject and body are read from the chooser's EXTRA_INTENT.
		tap(settings, 2);
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Consts.SHARE_TELL_A_FRIEND_SUBJECT, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Consts.SHARE_TELL_A_FRIEND_BODY, share.getStringExtra(Intent.EXTRA_TEXT));

		// Row 0 is About, which loads BASE_CMS_URL into the WebView the activity holds.
		tap(settings, 0);
		assertTrue(AppRunner.top(menu) instanceof AboutFragment);
		WebView web = menu.getWebView();
		assertEquals(Consts.BASE_CMS_URL, shadowOf(web).getLastLoadedUrl());
		// Robolectric loads no page: record the page and a link followed from it.
		shadowOf(web).pushEntryToHistory(Consts.BASE_CMS_URL);
		shadowOf(web).pushEntryToHistory(ApiServer.BASE_URL + "cms/more");
		// A screen opened over About takes Back for itself.
		AppRunner.openSlidingRow(menu, 1);
		// This first Back goes to the screen opened over About. That screen is popped, and the web
		// history is left untouched.
		menu.onBackPressed();
		assertTrue(AppRunner.top(menu) instanceof AboutFragment);
		assertEquals(ApiServer.BASE_URL + "cms/more", web.getUrl());
		// Each further Back steps back one page while About stays on top. Once the WebView has no
		// page to go back to, Back pops About.
		menu.onBackPressed();
		assertEquals(Consts.BASE_CMS_URL, web.getUrl());
		assertTrue(AppRunner.top(menu) instanceof AboutFragment);
		menu.onBackPressed();
		AppRunner.idle();
		assertTrue(AppRunner.top(menu) instanceof SettingsFragment);
		// Popping About also clears the activity's WebView, so a later Back is not handled by a
		// stale web history.
		assertNull(menu.getWebView());
	}

	@Test
	public void pushSwitchSubscribesOnTheServer() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		// Switches toggle subscriptions for the device's token, so the token must exist first.
		AppRunner.waitFor("push registration", () -> TournamentPrefs.getHasPushRegistered(menu));
		String token = GCMRegistrar.getRegistrationId(menu);
		String id = TournamentApp.getCurrentlySelectedTournament().getId();
		// Boolean.TRUE.equals treats a missing entry (null) as not yet subscribed, instead of
		// throwing while the subscription is still in flight.
		AppRunner.waitFor("the subscriptions", () -> Boolean.TRUE.equals(ApiServer.subscriptions(token).get(id)));

		AppRunner.openSlidingRow(menu, 3);
		tap(AppRunner.top(menu), 1);
		Fragment push = AppRunner.top(menu);
		assertTrue(push instanceof PushNotificationsFragment);
		ListView list = (ListView) push.getView().findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		for (Tournament t : TournamentApp.getTournaments().getResult())
			names.add(t.getName());
		// The push list has one row per tournament, in the order the app holds them.
		assertEquals(names, AppRunner.texts(list));
		int row = names.indexOf(TournamentApp.getCurrentlySelectedTournament().getName());
		assertTrue(pushSwitch(list, row).isChecked());

		pushSwitch(list, row).performClick();
		// Switching off keeps the tournament in the server's map with the value false, rather than
		// removing it. That is why get(id) can be compared below.
		AppRunner.waitFor("the unsubscription", () -> !TournamentPrefs.getHasPushNotifications(menu, id));
		assertFalse(ApiServer.subscriptions(token).get(id));
		assertFalse(pushSwitch(list, row).isChecked());

		// A server that no longer knows the device refuses: the switch goes back off.
		ApiServer.reset();
		pushSwitch(list, row).performClick();
		AppRunner.waitFor("the refusal", () -> ShadowLog.getLogsForTag("PushNotificationsFragment").stream()
				.anyMatch(log -> log.msg.endsWith("failed")));
		assertFalse(pushSwitch(list, row).isChecked());
		assertTrue(ApiServer.subscriptions(token).isEmpty());
	}

	private static Switch pushSwitch(ListView list, int row) {
		// The row view is rebuilt on each call, so isChecked reflects the adapter's data at that
		// moment and not a view read earlier.
		return (Switch) list.getAdapter().getView(row, null, list).findViewById(R.id.sw_push);
	}
}
