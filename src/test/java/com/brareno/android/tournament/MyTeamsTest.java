/*
 * Walks the search, My Teams and standings screens reached from the sliding menu, moving between
 * screens only through the helpers list, rows and tap. rows waits until a list holds exactly the
 * expected number of items and then reads each item's toString. Every content check therefore also
 * waits out asynchronous loading and filtering. tap clicks a row, idles, and returns whatever
 * fragment is on top afterwards, which is how the test follows one screen into the next.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.MyTeamsFragment;
import com.brareno.android.tournament.ui.fragments.SearchFragment;
import com.brareno.android.tournament.ui.fragments.StandingsFragment;
import com.brareno.android.tournament.ui.fragments.StandingsPoolPlayFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Search the tournament's teams less My Teams, add one; My Teams opens its standings and
 * removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTeamsTest {

	private static ListView list(Fragment screen) {
		return (ListView) screen.getView().findViewById(android.R.id.list);
	}

	private static List<String> rows(Fragment screen, int count) {
		// The adapter must be set before the count is trusted. A ListView with no adapter also
		// reports zero, so without this check rows(screen, 0) could pass before the list had
		// loaded.
		AppRunner.waitFor(count + " rows", () -> list(screen).getAdapter() != null && list(screen).getCount() == count);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < count; i++)
			rows.add(list(screen).getItemAtPosition(i).toString());
		return rows;
	}

	private static Fragment tap(MainMenuActivity menu, Fragment screen, int row) {
		// The click passes no view and uses the row index as both position and id.
		list(screen).performItemClick(null, row, row);
		AppRunner.idle();
		return AppRunner.top(menu);
	}

	/** The standings screen keeps the module it fetched in a static: later tests fetch their own. */
	@After
	public void forgetStandingsModule() {
		StandingsFragment.sStandingsModule = null;
	}

	@Test
	public void searchAddOpenStandingsAndRemove() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		Fragment search = AppRunner.openSlidingRow(menu, 1);
		assertTrue(search instanceof SearchFragment);
		// Before anything is added, the search lists all 16 teams.
		rows(search, 16);
		EditText filter = (EditText) search.getView().findViewById(R.id.clearable_edit);
		filter.setText("haw");
		assertEquals(Arrays.asList("Blue Hawks"), rows(search, 1));
		tap(menu, search, 0);
		// The added team drops out of the results, so the "haw" filter, which matched only that
		// team, now matches nothing.
		rows(search, 0);
		assertTrue(ShadowToast.showedToast("Blue Hawks was added to My Teams."));
		filter.setText("");
		// Clearing the filter shows 15 rows: the 16 teams less the one just added.
		assertEquals("Red Foxes", rows(search, 15).get(0));
		tap(menu, search, 0);

		// A new search lists the tournament's teams less My Teams.
		AppRunner.openSlidingRow(menu, 0);
		search = AppRunner.openSlidingRow(menu, 1);
		assertEquals("Green Owls", rows(search, 14).get(0));

		Fragment myTeams = AppRunner.openSlidingRow(menu, 2);
		assertTrue(myTeams instanceof MyTeamsFragment);
		assertEquals(Arrays.asList("Blue Hawks", "Red Foxes"), rows(myTeams, 2));
		// The row view is built fresh from the adapter, and its remove button is clicked there.
		// That reaches the adapter's own handler, and the list then shrinks to one team.
		list(myTeams).getAdapter().getView(1, null, list(myTeams)).findViewById(R.id.btn_remove).performClick();
		assertEquals(Arrays.asList("Blue Hawks"), rows(myTeams, 1));

		// The team's rows; its standings: its flight only, then its pool only.
		Fragment team = tap(menu, myTeams, 0);
		assertEquals(Arrays.asList("BLUE HAWKS", "Standings"), AppRunner.texts(team.getView()));
		Fragment standings = tap(menu, team, 0);
		assertTrue(standings instanceof StandingsFragment);
		assertEquals(Arrays.asList("U12 Boys"), rows(standings, 1));
		Fragment pools = tap(menu, standings, 0);
		assertTrue(pools instanceof StandingsPoolPlayFragment);
		rows(pools, 1);
		assertTrue(AppRunner.texts(pools.getView()).contains("Pool A"));

		// The three Backs go from the pools screen to standings, then to the team, then to My
		// Teams. A single idle afterwards runs the queued pops.
		for (int i = 0; i < 3; i++)
			menu.onBackPressed();
		AppRunner.idle();
		assertTrue(AppRunner.top(menu) instanceof MyTeamsFragment);
		list(myTeams).getAdapter().getView(0, null, list(myTeams)).findViewById(R.id.btn_remove).performClick();
		rows(myTeams, 0);
		// The removal is written through to the stored My Teams, which end empty.
		assertEquals(Collections.emptyList(), TournamentPrefs.getMyTeams(menu).getResult());
	}
}
