/*
 * Exercises the Fixtures screen against the stub server. It covers the team's own fixtures with
 * form taken from a stored league table, the All and Favourites grids with their star, and the
 * sales bar's hand-off to the main menu. It also covers the messages for a dead or timing-out
 * server, and clearing the list. row, tapCell and titles read the ListView and GridView by
 * building their views from the adapters.
 */
package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovel.football.MainMenu;
import com.torvonor.adapters.FixturesAdapter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FixturesTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows rows (past its header) and returns row i's view. */
	static View row(ListView list, int i) {
		// Position 0 is the list's header, so row i is adapter position i + 1 and the wait needs a
		// count above i + 1.
		AppHost.idleUntil(() -> list.getAdapter().getCount() > i + 1 && list.isShown(), 10000);
		ListAdapter a = list.getAdapter();
		return a.getView(i + 1, null, list);
	}

	/** Taps the grid cell with that title once it shows. */
	static void tapCell(GridView grid, String title) {
		AppHost.idleUntil(() -> grid.isShown() && grid.getAdapter().getCount() > 0, 10000);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (text(cell, R.id.menu_btn_text).equals(title)) {
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		// Reaching here means no cell carried the title, which fails the test.
		throw new AssertionError("no cell " + title);
	}

	static String titles(GridView grid) {
		java.util.List<String> t = new java.util.ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			t.add(text(grid.getAdapter().getView(i, null, grid), R.id.menu_btn_text));
		}
		// List.toString gives "[a, b]", the form the assertions compare.
		return t.toString();
	}

	@Test
	public void teamAllAndFavouriteFixturesFromTheServer() throws Exception {
		MainMenu menu = AppHost.mainMenu(10000).get();
		// The team's league table, as the League table screen would store it, gives the form.
		try (InputStream in = new URL(AppHost.server().baseUrl() + "api?id=34&p2=t101").openStream()) {
			assertTrue(UpdateService.getDatabaseHelper().addLeagueTable(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		Fixtures f = AppHost.open(menu, R.id.fixtures_btn, Fixtures.class);
		ListView list = f.findViewById(R.id.fixtures_list_view);
		View first = row(list, 0);
		assertEquals("Norland Premier Division", text(first, R.id.category));
		assertEquals("Harrowgate Rovers", text(first, R.id.localteam));
		assertEquals("Torvonor FC", text(first, R.id.visitorteam));
		// The actual text is the failure message; form is one or more of W, D and L.
		assertTrue(text(first, R.id.localteam_form), text(first, R.id.localteam_form).matches("Form: [WDL]+"));

		// All: country -> league -> its fixtures; the star adds it to the favourites (the team's
		// own leagues are favourites already, without a star).
		f.findViewById(R.id.all_btn).performClick();
		GridView grid = f.findViewById(R.id.grid);
		tapCell(grid, "Estmark");
		tapCell(grid, "Estmark First League");
		assertEquals("Brenna FK", text(row(list, 0), R.id.visitorteam));
		TextView favText = f.findViewById(R.id.favstate_text);
		assertEquals("Add Favourite", favText.getText().toString());
		f.findViewById(R.id.favstate_button).performClick();
		assertEquals("Remove Favourite", favText.getText().toString());

		f.findViewById(R.id.fav_btn).performClick();
		// Favourites hold the team's two leagues, which were favourites already, then the starred
		// league.
		assertEquals("[Norland Cup, Norland Premier Division, Estmark First League]", titles(grid));
		tapCell(grid, "Estmark First League");
		assertEquals("Kallen SK", text(row(list, 0), R.id.localteam));
		f.findViewById(R.id.favstate_button).performClick();
		assertEquals("Add Favourite", favText.getText().toString());
		f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from the league's fixtures returns to the Favourites grid, now without the league
		// just unstarred.
		assertEquals("[Norland Cup, Norland Premier Division]", titles(grid));

		// The sales bar: more info, then the bundle goes back to the menu asking for the shop.
		f.moreinfoBtnHandler(null);
		assertTrue(f.findViewById(R.id.live_buynow).isShown());
		f.buyBundleBtnHandler(null);
		Intent result = shadowOf(f).getResultIntent();
		assertTrue(result.getBooleanExtra("openshop", false));
		// The result intent asks the menu to open the shop on product 1, and the screen finishes.
		assertEquals(1, result.getIntExtra("chosenproduct", 0));
		assertTrue(f.isFinishing());
	}

	@Test
	public void serverDownOrTimingOutShowsTheNoDataMessage() {
		MainMenu menu = AppHost.mainMenu(10000).get();
		String server = System.getProperty("fanapp.server");
		System.setProperty("fanapp.server", "http://localhost:1/");
		Fixtures f = AppHost.open(menu, R.id.fixtures_btn, Fixtures.class);
		try {
			assertTrue(AppHost.idleUntil(() -> text(f, R.id.nodata_text).equals("No data available for this option."), 10000));
		} finally {
			System.setProperty("fanapp.server", server);
		}
		// onFail is called directly with "2"; the 100 ms wait, whose condition never holds, just
		// lets queued work run before the message is read.
		f.onFail("2");
		AppHost.idleUntil(() -> false, 100);
		assertEquals("Network Connection timeout. Please try later.", text(f, R.id.nodata_text));
	}

	@Test
	public void clearingTheFixturesEmptiesTheListOnScreen() {
		MainMenu menu = AppHost.mainMenu(10000).get();
		Fixtures f = AppHost.open(menu, R.id.fixtures_btn, Fixtures.class);
		ListView list = f.findViewById(R.id.fixtures_list_view);
		row(list, 0);
		((FixturesAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).clear();
		// The next frame shows the header alone, not the cleared rows.
		AppHost.advance(Duration.ofMillis(100));
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void teamAnswerAfterTurningToFavouritesLeavesItsMessage() {
		// The shared helper takes the button and the screen class, so Fixtures, LeagueTable and
		// Live run the same favourites check.
		ResultsTest.teamAnswerLeavesTheFavouritesMessage(R.id.fixtures_btn, Fixtures.class);
	}
}
