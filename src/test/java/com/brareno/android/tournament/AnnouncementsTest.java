/*
 * Robolectric tests that drive the announcements screens from the main menu against the ApiServer
 * data, reading what the screens show through AppRunner. Each test starts the app fresh. The
 * writer tests first store the signed-in user and the write permission in TournamentPrefs, then
 * move between the list, the details and the edit form with the single action bar icon. The
 * comparator test sorts announcements parsed by the app's own Gson, and the helpers find views by
 * id or search the window for the shown action item.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.brareno.android.tournament.gson.Announcement;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.AnnouncementDetailsFragment;
import com.brareno.android.tournament.ui.fragments.AnnouncementEditFragment;
import com.brareno.android.tournament.ui.fragments.AnnouncementsFragment;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apistub.ApiServer;

/**
 * Announcements: list and details, deep link, create and edit; the comparator's orders and the
 * validation dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

	/** A reader gets the published announcements, newest first; a row opens its details. */
	@Test
	public void listOpensDetails() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		ListView list = openAnnouncements(menu);
		// This is the reader order, newest publication first; without a write permission no edit
		// icon shows.
		assertEquals(Arrays.asList("Finals schedule", "Weather update", "Check-in opens Friday", "Parking"), titles(list));
		assertFalse(hasActionIcon(menu));

		// Position 1 is the second row, because the adapter order is the displayed order.
		list.performItemClick(null, 1, 1);
		AppRunner.idle();
		assertTrue(AppRunner.top(menu) instanceof AnnouncementDetailsFragment);
		assertEquals(Arrays.asList("Weather update", "Dec 13 at 12:20 PM",
				"Light snow expected Sunday morning; games start as planned."), AppRunner.texts(AppRunner.top(menu).getView()));
	}

	/**
	 * An id stored for viewing opens its details on the next resume, and is cleared; back on the
	 * list, which loads again, it opens no more.
	 */
	@Test
	public void storedAnnouncementOpensOnResume() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		// Storing the id alone opens nothing; the pause and resume make the main menu read it.
		TournamentPrefs.setAnnouncementToView(menu, "9102");
		new Instrumentation().callActivityOnPause(menu);
		new Instrumentation().callActivityOnResume(menu);
		AppRunner.waitFor("the announcement's details", () -> AppRunner.top(menu) instanceof AnnouncementDetailsFragment);
		assertEquals("Check-in opens Friday", text(menu, R.id.tv_title));
		assertNull(TournamentPrefs.getAnnouncementToView(menu));

		menu.onBackPressed();
		ListView list = (ListView) AppRunner.top(menu).getView().findViewById(android.R.id.list);
		// Waits for the reloaded rows; the test ends on the list, so the stored id did not open
		// its details a second time.
		AppRunner.waitFor("the list again", () -> !list.getAdapter().isEmpty());
		assertTrue(AppRunner.top(menu) instanceof AnnouncementsFragment);
	}

	/**
	 * A writer creates (one pop) and edits (two pops) through the edit and accept icons, the list
	 * is fetched again each time; a save the server refuses shows the toast and keeps the form.
	 */
	@Test
	public void writerCreatesAndEdits() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		signInAsWriter(menu);
		ListView list = openAnnouncements(menu);
		// A writer also gets drafts, and the writer order puts them first.
		assertEquals("Draft: photo contest rules", titles(list).get(0));

		// On the list the icon is the edit icon, which opens an empty form.
		tapActionIcon(menu);
		assertEquals("New Announcement", text(menu, R.id.tv_title));
		fill(menu, "Shuttle bus", "Runs every 20 minutes.", true);
		// Here the icon is accept: it saves, then pops the form once, back to the list, which
		// loads again.
		tapActionIcon(menu);
		AppRunner.waitFor("the list again", () -> AppRunner.top(menu) instanceof AnnouncementsFragment
				&& titles(list).contains("Shuttle bus"));
		// Published, so it sorts after the drafts.
		assertEquals("Shuttle bus", titles(list).get(2));

		// The third row is the new announcement, placed after the two drafts.
		list.performItemClick(null, 2, 2);
		AppRunner.idle();
		// On the details screen the icon edits, so accepting later pops both the form and the
		// details.
		tapActionIcon(menu);
		assertEquals("Edit Announcement", text(menu, R.id.tv_title));
		assertEquals("Shuttle bus", text(menu, R.id.et_announ_title));
		assertTrue(((Switch) AppRunner.top(menu).getView().findViewById(R.id.sw_publish)).isChecked());
		fill(menu, "Shuttle bus (moved)", "Runs every 30 minutes.", false);
		tapActionIcon(menu);
		AppRunner.waitFor("the list again", () -> AppRunner.top(menu) instanceof AnnouncementsFragment
				&& titles(list).contains("Shuttle bus (moved)"));
		// Unpublished now, and created last: the first draft.
		assertEquals("Shuttle bus (moved)", titles(list).get(0));
		assertEquals(7, list.getAdapter().getCount());

		// The server withdraws casey's (users[0]) permission.
		ApiServer.data().root().getAsJsonArray("users").get(0).getAsJsonObject().add("can_write", new JsonArray());
		// The app still holds the permission stored by signInAsWriter, so the edit icon still
		// shows and only the server refuses the save.
		tapActionIcon(menu);
		fill(menu, "Lost and found", "At the clubhouse.", true);
		// Clears earlier toasts so that showedToast only matches one from this save.
		ShadowToast.reset();
		tapActionIcon(menu);
		AppRunner.waitFor("the error toast", () -> ShadowToast.showedToast("The announcement could not be created."));
		assertTrue(AppRunner.top(menu) instanceof AnnouncementEditFragment);
	}

	/** Accepting with an empty field opens the dialog naming each empty field. */
	@Test
	public void validationDialogNamesEmptyFields() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		signInAsWriter(menu);
		openAnnouncements(menu);
		tapActionIcon(menu);
		// Each case is a title, a text and the expected dialog message; with both empty, the two
		// messages are joined by a newline, title first.
		String[][] cases = { { "", "", "Please enter a title.\nPlease enter the announcement text." },
				{ "Title", "", "Please enter the announcement text." }, { "", "Text", "Please enter a title." } };
		for (String[] c : cases) {
			fill(menu, c[0], c[1], true);
			tapActionIcon(menu);
			AlertDialog dialog = (AlertDialog) AppRunner.latestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(c[2], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			// Dismissed so the next tap reaches the form and latestDialog then returns the new
			// dialog.
			dialog.dismiss();
		}
		// No case saved anything, so the form is still on top.
		assertTrue(AppRunner.top(menu) instanceof AnnouncementEditFragment);
	}

	/** Writers: drafts first, then by creation, newest first; readers: by publication, newest first. */
	@Test
	public void comparatorOrders() {
		List<Announcement> list = new ArrayList<Announcement>(Arrays.asList(
				announcement("old", true, "2026-12-01T08:00:00-0500", "2026-12-10T08:00:00-0500"),
				announcement("new", true, "2026-12-05T08:00:00-0500", "2026-12-06T08:00:00-0500"),
				announcement("draft", false, "2026-12-02T08:00:00-0500", null)));
		// Writer order: the draft comes first, then new before old, since new was created later.
		Collections.sort(list, new Announcement.AnnouncementComparator(true));
		assertEquals(Arrays.asList("draft", "new", "old"), ids(list));
		// Reader order: old was published later than new, so it comes first, and the draft, with a
		// null publishedAt, comes last.
		Collections.sort(list, new Announcement.AnnouncementComparator(false));
		assertEquals(Arrays.asList("old", "new", "draft"), ids(list));
	}

	/**
	 * Builds the JSON by hand and parses it with the app's Gson, so the times go through the app's
	 * own date format; a null publishedAt is written as JSON null, not as a quoted string.
	 */
	private static Announcement announcement(String id, boolean published, String createdAt, String publishedAt) {
		return TournamentApp.getGsonInstance().fromJson("{\"id\":\"" + id + "\",\"published\":" + published
				+ ",\"createdAt\":\"" + createdAt + "\",\"publishedAt\":" + (publishedAt == null ? "null"
				: "\"" + publishedAt + "\"") + "}", Announcement.class);
	}

	private static List<String> ids(List<Announcement> list) {
		List<String> ids = new ArrayList<String>();
		for (Announcement a : list)
			ids.add(a.getId());
		return ids;
	}

	/** Stores the user and write permission as signing in does (SignInTest tests the sign-in itself). */
	private static void signInAsWriter(MainMenuActivity menu) {
		TournamentPrefs.saveAuthData(menu, "winter-cup-26", TournamentApp.getGsonInstance()
				.fromJson("{\"id\":9001,\"userName\":\"casey\"}", AuthenticationItem.class));
		TournamentPrefs.setTourneyWritePermission(menu, "3101", true);
	}

	private static ListView openAnnouncements(MainMenuActivity menu) {
		AppRunner.openMenuRow(menu, "Announcements");
		final ListView list = (ListView) AppRunner.top(menu).getView().findViewById(android.R.id.list);
		// The rows arrive from a background load, so this waits for an adapter with at least one
		// row.
		AppRunner.waitFor("the announcements", () -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		return list;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Reads the adapter's items rather than the row views; a list with no adapter yet gives an
		// empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			titles.add(((Announcement) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	private static String text(MainMenuActivity menu, int id) {
		return ((TextView) AppRunner.top(menu).getView().findViewById(id)).getText().toString();
	}

	private static void fill(MainMenuActivity menu, String title, String content, boolean publish) {
		View form = AppRunner.top(menu).getView();
		((EditText) form.findViewById(R.id.et_announ_title)).setText(title);
		((EditText) form.findViewById(R.id.et_announ_content)).setText(content);
		((Switch) form.findViewById(R.id.sw_publish)).setChecked(publish);
	}

	private static boolean hasActionIcon(MainMenuActivity menu) {
		// Used to check that a reader sees no edit icon.
		return actionIcon(menu.getWindow().getDecorView()) != null;
	}

	/** Taps the action bar's icon (edit or accept: only one shows at a time on these screens). */
	private static void tapActionIcon(MainMenuActivity menu) {
		// Idling first lets the action bar show the current screen's item; idling after runs what
		// the tap started.
		AppRunner.idle();
		actionIcon(menu.getWindow().getDecorView()).performClick();
		AppRunner.idle();
	}

	/**
	 * Searches the window depth-first for the first shown view whose class is named
	 * ActionMenuItemView, matched by simple name so that the class's package does not matter. It
	 * returns null when none is shown, and tapActionIcon then throws a NullPointerException.
	 */
	private static View actionIcon(View view) {
		if (view.getClass().getSimpleName().equals("ActionMenuItemView") && view.isShown())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = actionIcon(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
