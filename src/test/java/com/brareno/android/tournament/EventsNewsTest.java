/*
 * Robolectric tests of the Events and News screens, reached from the main menu against the
 * ApiServer data. Events load one page at a time as the list is scrolled to its end, with a date
 * header row before each day's first event. The tests count rows, check headers across page
 * boundaries, make one page fail, and rotate the screen while a page is loading. Text is read with
 * AppRunner.texts, and a row can be tapped through the list's own touch handling.
 */
package com.brareno.android.tournament;

import static com.brareno.android.tournament.AppRunner.openMenuRow;
import static com.brareno.android.tournament.AppRunner.texts;
import static com.brareno.android.tournament.AppRunner.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.EventDetailsFragment;
import com.brareno.android.tournament.ui.fragments.EventsFragment;
import com.brareno.android.tournament.ui.fragments.NewsItemDetailsFragment;
import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import apistub.ApiServer;

/**
 * Events (date headers, paging, details) and News, against the stand-in's events and news.
 * The device clock reads UTC, so the stand-in's New York times fall on known days.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsNewsTest {

	@Rule
	public final TestRule mUtc = AppRunner.inUtc();

	@Test
	public void eventsListOpensAnEventButNotADateHeader() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		ListView list = openEvents(menu);
		// The screen title, the first day's header, then its first event, shown as the time, two
		// spaces and the title.
		assertEquals(Arrays.asList("EVENTS", "Saturday, December 12", "1:00 PM  Coaches meeting"),
				texts(top(menu).getView()).subList(0, 3));

		// Position 0 is a header row.
		tap(list, 0);
		assertTrue("a date header opens nothing", top(menu) instanceof EventsFragment);

		// Position 2 is the second event of the first day.
		tap(list, 2);
		Fragment details = top(menu);
		assertTrue(details instanceof EventDetailsFragment);
		assertEquals(Arrays.asList("Opening ceremony", "Saturday, December 12, 2:00 PM – 3:00 PM", "Main field",
				"All teams gather for the opening ceremony."), texts(details.getView()));

		menu.onBackPressed();
		AppRunner.idle();
		assertTrue(top(menu) instanceof EventsFragment);
	}

	@Test
	public void dateHeadersFollowTheDaysAcrossPages() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		ListView list = openEvents(menu);
		// first page: events 1-10, Saturday's seven, then three on Sunday
		assertEquals(12, list.getCount());
		assertEquals(Arrays.asList("Saturday, December 12", "Sunday, December 13"), headers(list));

		// Twenty events and four headers.
		List<String> rows = scrollToEnd(list, 24);
		// the second page goes on with Sunday under the first page's header, and Movie night,
		// at midnight, opens Monday
		assertEquals(Arrays.asList("Saturday, December 12", "Sunday, December 13", "Monday, December 14",
				"Tuesday, December 15"), headers(list));
		assertEquals("12:00 AM  Movie night", rows.get(rows.indexOf("Monday, December 14") + 1));
		// The row before the new day's header is the previous day's last event, so the header
		// falls between them at midnight even across pages.
		assertEquals("10:00 PM  Referee meeting", rows.get(rows.indexOf("Monday, December 14") - 1));

		// the last page holds 8 events; then the end of the list asks for no more
		rows = scrollToEnd(list, 33);
		assertEquals("Wednesday, December 16", headers(list).get(4));
		assertEquals("10:00 PM  Awards ceremony", rows.get(32));
		// Scrolling once more must add nothing; scrollToEnd also waits a second and then checks
		// the count again.
		scrollToEnd(list, 33);
		assertEquals(5, headers(list).size());
	}

	/** A page the stand-in fails hides the loading text; the next scroll asks for that page again. */
	@Test
	public void aFailedPageIsAskedForAgainOnTheNextScroll() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		ListView list = openEvents(menu);
		View loading = top(menu).getView().findViewById(R.id.tv_loading);
		// Without the events data the ApiServer cannot answer the next page, so that request
		// fails; the data is kept to be put back.
		JsonElement events = ApiServer.data().root().remove("events");
		list.setSelection(list.getCount() - 1);
		AppRunner.idle();
		// The loading text shows while the page is being requested.
		assertEquals(View.VISIBLE, loading.getVisibility());
		AppRunner.waitFor("the failed page", () -> loading.getVisibility() == View.GONE);
		ApiServer.data().root().add("events", events);
		// The same page is asked for again and now arrives, making 24 rows.
		List<String> rows = scrollToEnd(list, 24);
		assertEquals("12:00 AM  Movie night", rows.get(rows.indexOf("Monday, December 14") + 1));
	}

	/**
	 * After a rotation the retained list shows the events it has in the new list view, and asks for
	 * the page the rotation cut off again.
	 */
	@Test
	public void rotationKeepsTheEvents() {
		TournamentPrefs.setPassedAgeGate(TournamentApp.getContext(), true);
		ActivityController<MainMenuActivity> controller = AppRunner.menuControllerAfter(AppRunner.startSplash());
		ListView list = openEvents(controller.get());
		List<String> rows = texts(list);
		synchronized (ApiServer.data()) { // the stand-in answers the next page only after the rotation
			// The page request starts here, and the activity is recreated before the lock is
			// released.
			list.setSelection(list.getCount() - 1);
			AppRunner.idle();
			controller.recreate();
		}
		AppRunner.idle();
		Fragment events = null;
		// Among the new activity's fragments, the retained EventsFragment is the one holding the
		// loaded events.
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
			if (f instanceof EventsFragment)
				events = f;
		// The new list view shows the same rows as before the rotation.
		assertEquals(rows, texts(events.getView().findViewById(android.R.id.list)));
		// The page cut off by the rotation still arrives.
		scrollToEnd((ListView) events.getView().findViewById(android.R.id.list), 24);
	}

	@Test
	public void newsListOpensAnArticle() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		Fragment news = openMenuRow(menu, "News");
		ListView list = (ListView) news.getView().findViewById(android.R.id.list);
		AppRunner.waitFor("the news", () -> list.getCount() > 0);
		List<String> shown = texts(news.getView());
		// Each item shows its title, then its time, so the second title is at index 3.
		assertEquals(Arrays.asList("NEWS", "Semifinals set", "Dec 15 at 2:00 AM", "Day 1 recap"), shown.subList(0, 4));
		// Second from the end is the last item's title, just before its time.
		assertEquals("Winter Classic schedule released", shown.get(shown.size() - 2));

		list.performItemClick(null, 1, 1);
		AppRunner.idle();
		assertTrue(top(menu) instanceof NewsItemDetailsFragment);
		assertEquals(Arrays.asList("Day 1 recap", "Dec 13 at 1:00 AM",
				"The Blue Hawks and Silver Sharks lead their pools after day one."), texts(top(menu).getView()));
	}

	private static ListView openEvents(MainMenuActivity menu) {
		ListView list = (ListView) openMenuRow(menu, "Events").getView().findViewById(android.R.id.list);
		AppRunner.waitFor("the events", () -> list.getCount() > 0);
		return list;
	}

	/** Scrolls to the last row and waits until the list holds count rows; returns their texts. */
	private static List<String> scrollToEnd(ListView list, int count) {
		// Selecting the last row makes the list ask for the next page.
		list.setSelection(list.getCount() - 1);
		AppRunner.waitFor("the next page", () -> list.getCount() == count);
		// One more second of looper time lets any further page arrive; the count is then checked
		// again, so an extra page fails the test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(count, list.getCount());
		return texts(list);
	}

	/** The date-header rows (a header's text has no time before it). */
	private static List<String> headers(ListView list) {
		List<String> headers = new ArrayList<String>();
		// An event row has two spaces between its time and title; a header has none.
		for (String row : texts(list))
			if (!row.contains("  "))
				headers.add(row);
		return headers;
	}

	/** A finger tap on the row at this (visible) position, as the list view itself handles it. */
	private static void tap(ListView list, int position) {
		// Going through the list's own touch handling lets the list itself decide whether the row
		// is clickable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child views cover only the visible rows, so the position is made relative to the first
		// visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the list's delayed tap handling, and the click it makes, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
