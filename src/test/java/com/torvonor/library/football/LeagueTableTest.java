/*
 * Opens the league table from the main menu and checks the team's table, its landscape columns,
 * the All and Favourites navigation with the favourite star, and the message for a dead server.
 * The list carries two headers before the first team, so row turns a table position into an
 * adapter position. item waits for an exact count, which lets the tests wait until a grid or list
 * shows precisely what it should.
 */
package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovel.football.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LeagueTableTest {

	/** First run, the main menu, its button: the screen it opens. */
	static <T extends android.app.Activity> T open(int button, Class<T> screen) {
		return AppHost.open(AppHost.mainMenu(15000).get(), button, screen);
	}

	/** Taps the item titled title in a grid, as a user would. */
	static void tap(GridView grid, String title) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (text(v, R.id.menu_btn_text).equals(title)) {
				grid.performItemClick(v, i, i);
				return;
			}
		}
		// No item carried the title, so the test fails here.
		throw new AssertionError("no " + title);
	}

	/** Waits until the list shows n items (its headers included), then returns item i. */
	static View item(AdapterView<?> list, int n, int i) {
		// The count must equal n exactly; if it doesn't within 15 seconds the assertion fails.
		assertTrue(AppHost.idleUntil(() -> list.isShown() && list.getAdapter().getCount() == n, 15000));
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean shows(android.app.Activity a, String message) {
		return message.equals(text(a.getWindow().getDecorView(), R.id.nodata_text));
	}

	/** The table's row i (after the list's two headers) once it has n rows. */
	static View row(ListView list, int n, int i) {
		// With two headers, table row 0 is adapter item 2, and six teams mean eight items.
		return item(list, n + 2, i + 2);
	}

	@Test
	public void teamTableMarksTheTeamAndAgreesWithTheResults() {
		LeagueTable table = open(R.id.leaguetable_btn, LeagueTable.class);
		ListView list = table.findViewById(R.id.leaguetable_list_view);
		View first = row(list, 6, 0);
		// Three rounds played: 2-1, 1-1 and 3-0; the postponed game counts for nobody.
		assertEquals("1 Torvonor FC 2 1 0 7", text(first, R.id.position) + " " + text(first, R.id.teamname) + " "
				+ text(first, R.id.overall_w) + " " + text(first, R.id.overall_d) + " " + text(first, R.id.overall_l)
				+ " " + text(first, R.id.total_p));
		// The team's row is coloured apart from the others, as the last row's colour below shows.
		assertEquals(0xffb3d9ff, ((ColorDrawable) first.findViewById(R.id.background).getBackground()).getColor());
		View last = row(list, 6, 5);
		assertEquals("Redwater Town 0", text(last, R.id.teamname) + " " + text(last, R.id.total_p));
		assertEquals(0xffefefef, ((ColorDrawable) last.findViewById(R.id.background).getBackground()).getColor());
		// Portrait rows have no form view at all.
		assertEquals(null, first.findViewById(R.id.form));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeAddsFormPlayedGoalsAndDifference() {
		LeagueTable table = open(R.id.leaguetable_btn, LeagueTable.class);
		View first = row(table.findViewById(R.id.leaguetable_list_view), 6, 0);
		// From 2-1, 1-1 and 3-0: 3 played, 6 scored, 2 against, difference 6 - 2 = 4, and form W,
		// D, W in match order.
		assertEquals("WDW 3 6 2 4 7", text(first, R.id.form) + " " + text(first, R.id.overall_gp) + " "
				+ text(first, R.id.overall_gs) + " " + text(first, R.id.overall_ga) + " " + text(first, R.id.total_gd)
				+ " " + text(first, R.id.total_p));
	}

	@Test
	public void allTabLeadsToALeagueWhoseStarMakesAFavourite() {
		LeagueTable table = open(R.id.leaguetable_btn, LeagueTable.class);
		ListView list = table.findViewById(R.id.leaguetable_list_view);
		GridView grid = table.findViewById(R.id.grid);
		row(list, 6, 0);
		table.findViewById(R.id.all_btn).performClick();
		tap(grid, "Norland");
		// Only the leagues with a table: the cup has none.
		assertEquals("Norland Premier Division", text(item(grid, 1, 0), R.id.menu_btn_text));
		tap(grid, "Norland Premier Division");
		assertEquals("Torvonor FC", text(row(list, 6, 0), R.id.teamname));
		table.findViewById(R.id.favstate_button).performClick();
		assertEquals("Remove Favourite", text(table.getWindow().getDecorView(), R.id.favstate_text));

		// Back to the countries (the league header is hidden there), then the Favourites tab.
		table.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		table.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		table.findViewById(R.id.fav_btn).performClick();
		tap(grid, "Norland Premier Division");
		row(list, 6, 0);
		// Position 0 is the league header carrying the star; it must be visible in the Favourites
		// tab.
		View header = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("Remove Favourite", text(header, R.id.favstate_text));
		header.findViewById(R.id.favstate_button).performClick();
		table.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Unstarring the only favourite and going back leaves the empty-favourites message.
		assertTrue(shows(table, "No Favourites found. To add a Favourite, view a league and look for the star."));
	}

	@Test
	public void serverStoppedShowsTheNoDataMessage() {
		MainMenu menu = AppHost.mainMenu(15000).get();
		String server = System.getProperty("fanapp.server");
		System.setProperty("fanapp.server", "http://localhost:1/");
		try {
			// The screen opens inside try, so the address is restored even when the wait fails.
			LeagueTable table = AppHost.open(menu, R.id.leaguetable_btn, LeagueTable.class);
			assertTrue(AppHost.idleUntil(() -> shows(table, "No data available for this option."), 15000));
		} finally {
			System.setProperty("fanapp.server", server);
		}
	}

	@Test
	public void teamAnswerAfterTurningToFavouritesLeavesItsMessage() {
		ResultsTest.teamAnswerLeavesTheFavouritesMessage(R.id.leaguetable_btn, LeagueTable.class);
	}
}
