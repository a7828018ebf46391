/*
 * Signs in and out through Settings and the SignInFragment form, and checks what each step leaves
 * in TournamentPrefs, the app's permission checks and ApiServer's push records. signIn resets the
 * toast record, fills the form on the top screen and taps its button, and tap clicks a button by
 * id and idles. Each outcome that is reached asynchronously is awaited with AppRunner.waitFor
 * before it is asserted.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.SettingsFragment;
import com.brareno.android.tournament.ui.fragments.SignInFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import apistub.ApiData;
import apistub.ApiServer;

/**
 * Sign in and out from Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Bad credentials show the server's error; good ones are stored, shown in Settings, bring the
	 * current tournament's write permission and register push for the user. Sign out clears the user
	 * and every permission and unsubscribes every tournament, whose push is then off.
	 */
	@Test
	public void signInAndOut() {
		final MainMenuActivity menu = AppRunner.startToMainMenu();
		Fragment settings = AppRunner.openSlidingRow(menu, 3);
		// On Settings the sign-in/out button opens the sign-in form when no user is stored.
		tap(settings, R.id.btn_sign_in_out);
		assertTrue(AppRunner.top(menu) instanceof SignInFragment);

		signIn(menu, "casey", "wrong");
		// The server's refusal comes back as this toast, and the form stays on top.
		AppRunner.waitFor("the error toast", () -> ShadowToast.showedToast("Invalid username or password."));
		assertTrue(AppRunner.top(menu) instanceof SignInFragment);
		assertFalse(TournamentPrefs.isLoggedIn());

		signIn(menu, "casey", "winter-cup-26");
		// All four conditions are awaited together: Settings back on top, write permission for
		// tournament "3101", a push registration for user id "9001", and at least one active
		// subscription for the stored token.
		AppRunner.waitFor("settings with the user", () -> AppRunner.top(menu) instanceof SettingsFragment
				&& TournamentPrefs.getTourneyWritePermission(menu, "3101") && registeredAs("9001")
				&& ApiServer.subscriptions(TournamentPrefs.getGcmToken(menu)).containsValue(true));
		settings = AppRunner.top(menu);
		assertEquals("casey", text(settings, R.id.tv_user));
		assertEquals("Sign out", text(settings, R.id.btn_sign_in_out));
		assertTrue(TournamentApp.hasWritePermissionCurrentTournament());

		// The token is read before signing out so that the wait below can check the same token's
		// subscriptions.
		final String token = TournamentPrefs.getGcmToken(menu);
		tap(settings, R.id.btn_sign_in_out);
		// Sign-out leaves one false entry per tournament on the server rather than deleting them,
		// so the map's size equals the tournament count.
		AppRunner.waitFor("the unsubscriptions", () -> !ApiServer.subscriptions(token).containsValue(true));
		assertNull(TournamentPrefs.getAuthData(menu));
		for (Tournament t : TournamentApp.getTournaments().getResult())
			assertFalse(TournamentPrefs.getTourneyWritePermission(menu, t.getId()));
		Map<String, Boolean> subscriptions = ApiServer.subscriptions(token);
		assertEquals(TournamentApp.getTournaments().getResult().size(), subscriptions.size());
		assertEquals("Sign in", text(settings, R.id.btn_sign_in_out));
		assertEquals(View.GONE, settings.getView().findViewById(R.id.tv_user).getVisibility());
		pushOff(menu);

		// Signed in again (stored as signing in stores it) with push on, the same screen, shown
		// again, signs out again.
		TournamentPrefs.saveAuthData(menu, "winter-cup-26", TournamentApp.getGsonInstance()
				.fromJson("{\"id\":9001,\"userName\":\"casey\"}", AuthenticationItem.class));
		for (Tournament t : TournamentApp.getTournaments().getResult())
			TournamentPrefs.setHasPushNotifications(menu, t.getId(), true);
		// Pausing and resuming makes the Settings screen read the stored user again, so its button
		// shows "Sign out" without the screen being reopened.
		new Instrumentation().callActivityOnPause(menu);
		new Instrumentation().callActivityOnResume(menu);
		AppRunner.idle();
		assertEquals("Sign out", text(settings, R.id.btn_sign_in_out));
		tap(settings, R.id.btn_sign_in_out);
		assertNull(TournamentPrefs.getAuthData(menu));
		pushOff(menu);
	}

	/** Waits for sign-out's loading dialog to close; push is then off for every tournament. */
	private static void pushOff(MainMenuActivity menu) {
		// The dialog is captured right after the sign-out tap, so it is that sign-out's loading
		// dialog. Its closing marks the end of the work.
		Dialog loading = AppRunner.latestDialog();
		AppRunner.waitFor("the sign-out", () -> !loading.isShowing());
		for (Tournament t : TournamentApp.getTournaments().getResult())
			assertFalse(TournamentPrefs.getHasPushNotifications(menu, t.getId()));
	}

	/** A sign-in whose first try gets no answer shows what the server answers the retry. */
	@Test
	public void retryAfterNoAnswerShowsTheServersError() {
		final MainMenuActivity menu = AppRunner.startToMainMenu();
		tap(AppRunner.openSlidingRow(menu, 3), R.id.btn_sign_in_out);
		AtomicBoolean answering = new AtomicBoolean();
		// While answering is false, each /authenticate request is closed with no response, so the
		// first attempt fails. Setting answering to true then lets the retry reach the server and
		// get its real error.
		ApiServer.answerWith(path -> !answering.get() && path.endsWith("/authenticate"), exchange -> exchange.close());
		signIn(menu, "casey", "wrong");
		AppRunner.waitFor("a try without answer", () -> ShadowLog.getLogsForTag("WebServiceRequest").stream()
				.anyMatch(log -> log.msg.endsWith("attempt number 1 failed")));
		answering.set(true);
		AppRunner.waitFor("the error toast", () -> ShadowToast.showedToast("Invalid username or password."));
		assertFalse(TournamentPrefs.isLoggedIn());
	}

	/**
	 * Scans every recorded registration, since the device may also appear in ones made before
	 * sign-in.
	 */
	private static boolean registeredAs(String userId) {
		for (ApiData.PushRegistration r : ApiServer.registrations())
			if (userId.equals(r.userId))
				return true;
		return false;
	}

	private static void signIn(MainMenuActivity menu, String user, String password) {
		// Earlier toasts are cleared so that a toast left over from a previous sign-in cannot
		// satisfy the next wait.
		ShadowToast.reset();
		View form = AppRunner.top(menu).getView();
		((EditText) form.findViewById(R.id.et_username)).setText(user);
		((EditText) form.findViewById(R.id.et_password)).setText(password);
		tap(AppRunner.top(menu), R.id.btn_sign_in_out);
	}

	private static void tap(Fragment screen, int id) {
		((Button) screen.getView().findViewById(id)).performClick();
		AppRunner.idle();
	}

	private static String text(Fragment screen, int id) {
		return ((TextView) screen.getView().findViewById(id)).getText().toString();
	}
}
