/*
 * Tests the results screen opened from the main menu against the club server's data. It covers the
 * default list, one game's details, the All grid's path from country to league with favourites,
 * the buy-live button's result, and the no-data messages shown when the server fails or answers
 * oddly. The row, text, tapCell and titles helpers come from FixturesTest. Most tests open their
 * own menu with AppHost.mainMenu and a 10000 ms wait. teamAnswerLeavesTheFavouritesMessage is
 * static and takes a button id and an activity class, so that another screen's test can run the
 * same check.
 */
package com.torvonor.library.football;

import static com.torvonor.library.football.FixturesTest.row;
import static com.torvonor.library.football.FixturesTest.tapCell;
import static com.torvonor.library.football.FixturesTest.text;
import static com.torvonor.library.football.FixturesTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	@Test
	public void resultsByTabAndAGamesEventsInMinuteOrder() {
		Results r = AppHost.open(AppHost.mainMenu(10000).get(), R.id.results_btn, Results.class);
		ListView list = r.findViewById(R.id.results_list_view);
		row(list, 0);
		// n ends at the row of the game against Harrowgate Rovers, and cup at the first row whose
		// category is Norland Cup; both scans rely on such rows being in the list.
		int n = 0, cup = 0;
		while (!text(row(list, n), R.id.visitorteam).equals("Harrowgate Rovers")) n++;
		while (!text(row(list, cup), R.id.category).equals("Norland Cup")) cup++;
		// A cup game decided on penalties shows the penalties text followed by the shoot-out score
		// in brackets.
		assertEquals(r.getString(R.string.penalties) + " (3-4)", text(row(list, cup), R.id.status));
		View game = row(list, n);
		assertEquals("Torvonor FC", text(game, R.id.localteam));
		assertEquals("2", text(game, R.id.localteamgoals));
		assertEquals("1", text(game, R.id.visitorteamgoals));
		assertEquals(r.getString(R.string.full_time), text(game, R.id.status));

		// The click uses position n + 1, one past the index that row() read, so the list's
		// positions run one ahead of those rows.
		list.performItemClick(game, n + 1, n + 1);
		Intent details = shadowOf(r).getNextStartedActivity();
		ResultsGameDetails d = Robolectric.buildActivity(ResultsGameDetails.class, details).setup().get();
		// The details header reads "home team goals - away team goals", as in "Torvonor FC 2 -
		// Harrowgate Rovers 1".
		assertEquals("Torvonor FC 2 - Harrowgate Rovers 1", text(d, R.id.leaguedetails_text));
		ListView events = d.findViewById(R.id.resultsgamedetails_list_view);
		StringBuilder seen = new StringBuilder();
		// Each event view is built straight from the adapter. The icon counts as "goal" only when
		// it was created from R.drawable.goal; any other drawable is recorded as "card".
		for (int i = 0; i < events.getAdapter().getCount(); i++) {
			View e = events.getAdapter().getView(i, null, events);
			ImageView icon = e.findViewById(R.id.eventImage);
			seen.append(text(e, R.id.minute)).append(' ').append(text(e, R.id.eventText)).append(' ')
					.append(shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.goal ? "goal" : "card").append('|');
		}
		String goal = d.getString(R.string.goal);
		// The events are expected newest first, 77, 44, 40 and then 15 minutes, with each entry
		// ending in "|".
		assertEquals("77 " + goal + " for Torvonor FC goal|44 Yellow Card for Harrowgate Rovers card|"
				+ "40 " + goal + " for Harrowgate Rovers goal|15 " + goal + " for Torvonor FC goal|", seen.toString());

		// All: country -> league -> its results; the star makes it a favourite.
		r.findViewById(R.id.all_btn).performClick();
		GridView grid = r.findViewById(R.id.grid);
		tapCell(grid, "Valdoria");
		tapCell(grid, "Valdoria Liga");
		assertEquals("Union Balta", text(row(list, 0), R.id.localteam));
		// The star marks the league being shown as a favourite. The favourites grid then lists it
		// after the two Norland entries, in the order asserted.
		r.findViewById(R.id.favstate_button).performClick();
		r.findViewById(R.id.fav_btn).performClick();
		assertEquals("[Norland Cup, Norland Premier Division, Valdoria Liga]", titles(grid));
		tapCell(grid, "Valdoria Liga");
		assertEquals(r.getString(R.string.full_time), text(row(list, 1), R.id.status));

		// The handler is called with a null view. The result must ask the menu to open the shop on
		// product 0, and the default of 1 makes a missing extra fail.
		r.buyLiveUpdatesBtnHandler(null);
		Intent result = shadowOf(r).getResultIntent();
		assertTrue(result.getBooleanExtra("openshop", false));
		assertEquals(0, result.getIntExtra("chosenproduct", 1));
	}

	@Test
	public void serverDownShowsTheNoDataMessage() {
		com.galrovel.football.MainMenu menu = AppHost.mainMenu(10000).get();
		String server = System.getProperty("fanapp.server");
		// Point requests at port 1 on localhost so that they fail and the screen falls back to its
		// no-data text.
		System.setProperty("fanapp.server", "http://localhost:1/");
		try {
			Results r = AppHost.open(menu, R.id.results_btn, Results.class);
			assertTrue(AppHost.idleUntil(() -> text(r, R.id.nodata_text).equals("No data available for this option."), 10000));
		} finally {
			// Restore the saved address in finally so that later tests reach the club server even
			// when the assertion fails.
			System.setProperty("fanapp.server", server);
		}
	}

	/**
	 * The screen opened while the server was down; the server back, Refresh asks for the team's data
	 * and the user turns to Favourites, which has none: the team's answer leaves that message showing.
	 */
	static void teamAnswerLeavesTheFavouritesMessage(int button, Class<? extends Activity> screen) {
		com.galrovel.football.MainMenu menu = AppHost.mainMenu(10000).get();
		String server = System.getProperty("fanapp.server");
		System.setProperty("fanapp.server", "http://localhost:1/");
		Activity a;
		try {
			a = AppHost.open(menu, button, screen);
			// Wait for the no-data text while the server is unreachable; the address is then
			// restored before Refresh is pressed.
			assertTrue(AppHost.idleUntil(() -> text(a, R.id.nodata_text).equals("No data available for this option."), 10000));
		} finally {
			System.setProperty("fanapp.server", server);
		}
		// Menu item 0 is the screen's Refresh, which sends the team's request to the restored
		// server.
		shadowOf(a).clickMenuItem(0);
		a.findViewById(R.id.fav_btn).performClick();
		assertEquals("No Favourites found. To add a Favourite, view a league and look for the star.", text(a, R.id.nodata_text));
		// Every request answered and the answers handled.
		assertTrue(AppHost.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("HttpHelper-")), 10000));
		shadowOf(Looper.getMainLooper()).idle();
		// After the team's answer has been handled, the container must still be shown with the
		// Favourites message, not with the team's data.
		assertTrue(a.findViewById(R.id.no_data_container).isShown());
		assertEquals("No Favourites found. To add a Favourite, view a league and look for the star.", text(a, R.id.nodata_text));
	}

	@Test
	public void teamAnswerAfterTurningToFavouritesLeavesItsMessage() {
		teamAnswerLeavesTheFavouritesMessage(R.id.results_btn, Results.class);
	}

	@Test
	public void aResultWhoseDateTheServerLeavesEmptyIsStillListed() {
		com.galrovel.football.MainMenu menu = AppHost.mainMenu(10000).get();
		com.torvonor.stubserver.ClubServer server = AppHost.server();
		// Blank every "mfd" value in request 3's answers, for example "mfd":"<a date>" becomes
		// "mfd":"", until the alteration is removed.
		server.alter(3, body -> body.replaceAll("\"mfd\":\"[^\"]*\"", "\"mfd\":\"\""));
		try {
			Results r = AppHost.open(menu, R.id.results_btn, Results.class);
			ListView list = r.findViewById(R.id.results_list_view);
			int n = 0;
			while (!text(row(list, n), R.id.visitorteam).equals("Harrowgate Rovers")) n++;
			assertEquals("2", text(row(list, n), R.id.localteamgoals));
		} finally {
			// Remove the alteration in finally so that later tests get request 3's answers
			// unchanged.
			server.alter(3, null);
		}
	}
}
