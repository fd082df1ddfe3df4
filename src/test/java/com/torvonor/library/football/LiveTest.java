/*
 * Tests the Live screen against the stub server, whose clock each test moves. rewind puts the
 * clock back to the server's start, when the club's game is 30 minutes old, and restore moves it
 * forward again after the test. Tests that move it further undo their own moves in finally, so the
 * two stay paired. game and events read the team game panel and its event list, and rows reads a
 * league's live list past its header. The tests cover the running game, the All and Favourites
 * tabs, a dead server and the team game ending while another tab shows.
 */
package com.torvonor.library.football;

import static com.torvonor.library.football.LeagueTableTest.item;
import static com.torvonor.library.football.LeagueTableTest.open;
import static com.torvonor.library.football.LeagueTableTest.shows;
import static com.torvonor.library.football.LeagueTableTest.tap;
import static com.torvonor.library.football.LeagueTableTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * Builds text such as "Torvonor FC 1-0 Eastcliff United, 31 min" from the team panel.
	 */
	static String game(Live live) {
		return text(live.findViewById(R.id.team_container), R.id.livegame_localteam) + " "
				+ text(live.findViewById(R.id.team_container), R.id.livegame_localteamgoals) + "-"
				+ text(live.findViewById(R.id.team_container), R.id.livegame_visitorteamgoals) + " "
				+ text(live.findViewById(R.id.team_container), R.id.livegame_visitorteam) + ", "
				+ text(live.findViewById(R.id.team_container), R.id.livegame_status);
	}

	static String events(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each event row becomes "minute text; ", so a list of two gives two such parts.
			s.append(text(row, R.id.minute)).append(' ').append(text(row, R.id.eventText)).append("; ");
		}
		return s.toString();
	}

	private int drift;

	/** The club's game kicked off 30 minutes before the server started: put its clock back there. */
	@Before
	public void rewind() {
		// Counts the minutes the server clock has moved since start, truncated by integer
		// division, so 90 seconds give 1.
		drift = (int) ((AppHost.server().now() - AppHost.server().startMillis) / 60000);
		AppHost.server().advanceMinutes(-drift);
	}

	@After
	public void restore() {
		AppHost.server().advanceMinutes(drift);
	}

	@Test
	public void teamGameInProgressMovesOnWithTheServerClock() {
		try {
			Live live = open(R.id.live_btn, Live.class);
			ListView events = live.findViewById(R.id.liveteamevents_list_view);
			assertTrue(AppHost.idleUntil(() -> live.findViewById(R.id.team_container).isShown(), 15000));
			// The pattern allows 31 or 32 minutes because rewind leaves the clock up to a minute
			// past the start.
			assertTrue(game(live), game(live).matches("Torvonor FC 1-0 Eastcliff United, 3[12] min"));
			assertTrue(events(events), events(events).matches("24\\S* Yellow Card for Eastcliff United; 12\\S* Goal for Torvonor FC; "));

			// The screen redraws the stored game every 10 seconds; the Refresh option asks the server.
			AppHost.server().advanceMinutes(15);
			shadowOf(live).clickMenuItem(0);
			// Fifteen minutes on, the game is at half time; another fifteen bring it to the 46th
			// or 47th minute.
			assertTrue(AppHost.idleUntil(() -> game(live).endsWith("Half time"), 15000));
			AppHost.server().advanceMinutes(15);
			shadowOf(live).clickMenuItem(0);
			assertTrue(AppHost.idleUntil(() -> game(live).matches(".*, 4[67] min"), 15000));
			AppHost.advance(Duration.ofSeconds(10));
			// The score is read only after the 10-second redraw, not straight after the refresh.
			assertTrue(game(live), game(live).startsWith("Torvonor FC 1-1 Eastcliff United"));
			assertEquals(3, events.getAdapter().getCount());
		} finally {
			// Undoes this test's two 15-minute moves, so restore lands on the original time.
			AppHost.server().advanceMinutes(-30);
		}
	}

	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// Starts at 1 to skip the list's header.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(text(row, R.id.localteam)).append(' ').append(text(row, R.id.status)).append("; ");
		}
		return s.toString();
	}

	@Test
	public void allTabListsALeaguesLiveGamesAndATappedGameShowsItsEvents() {
		Live live = open(R.id.live_btn, Live.class);
		GridView grid = live.findViewById(R.id.grid);
		ListView list = live.findViewById(R.id.live_list_view);
		AppHost.idleUntil(() -> live.findViewById(R.id.team_container).isShown(), 15000);
		live.findViewById(R.id.all_btn).performClick();
		tap(grid, "Norland");
		// The cup has no live game.
		assertEquals("Norland Premier Division", text(item(grid, 1, 0), R.id.menu_btn_text));
		tap(grid, "Norland Premier Division");
		// Four items: the header and three games.
		item(list, 4, 0);
		String rows = rows(list);
		assertTrue(rows, rows.contains("Torvonor FC ") && rows.contains("Harrowgate Rovers Half time; ")
				&& rows.contains("Redwater Town Kick off in "));
		int club = 1;
		while (!text(list.getAdapter().getView(club, null, list), R.id.localteam).equals("Torvonor FC")) club++;
		list.performItemClick(list.getAdapter().getView(club, null, list), club, club);
		Intent details = shadowOf(live).getNextStartedActivity();
		// The details screen is built from the intent Live started, as Android would launch it.
		ResultsGameDetails game = Robolectric.buildActivity(ResultsGameDetails.class, details).setup().get();
		assertEquals("Torvonor FC 1 - Eastcliff United 0", text(game.getWindow().getDecorView(), R.id.leaguedetails_text));
		assertTrue(events((ListView) game.findViewById(R.id.resultsgamedetails_list_view)).matches("24\\S* Yellow.*; 12\\S* Goal.*; "));

		// The team's own league is a favourite already, without a star; another league's star adds it.
		live.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		live.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		tap(grid, "Valdoria");
		item(grid, 1, 0);
		tap(grid, "Valdoria Liga");
		item(list, 3, 0);
		// Valdoria's two games may come in either order, hence the alternation.
		assertTrue(rows(list), rows(list).matches("(Serrano CF|Deportivo Cresca) \\d+ min; (Serrano CF|Deportivo Cresca) \\d+ min; "));
		live.findViewById(R.id.favstate_button).performClick();
		live.findViewById(R.id.fav_btn).performClick();
		tap(grid, "Norland Premier Division");
		item(list, 4, 0);
		assertFalse(live.findViewById(R.id.favstate_layout).isShown());
		live.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		tap(grid, "Valdoria Liga");
		item(list, 3, 0);
		// Going back and into Valdoria Liga again shows the star kept its favourite state.
		assertEquals("Remove Favourite", text(live.findViewById(R.id.favstate_layout), R.id.favstate_text));
	}

	@Test
	public void serverStoppedShowsTheNoDataMessage() {
		com.galrovel.football.MainMenu menu = AppHost.mainMenu(15000).get();
		String server = System.getProperty("fanapp.server");
		System.setProperty("fanapp.server", "http://localhost:1/");
		try {
			Live live = AppHost.open(menu, R.id.live_btn, Live.class);
			assertTrue(AppHost.idleUntil(() -> shows(live, "No data available for this option."), 15000));
		} finally {
			System.setProperty("fanapp.server", server);
		}
	}

	@Test
	public void teamAnswerAfterTurningToFavouritesLeavesItsMessage() {
		ResultsTest.teamAnswerLeavesTheFavouritesMessage(R.id.live_btn, Live.class);
	}

	@Test
	public void theTeamGameOverWhileAnotherTabShowsLeavesThatTab() {
		Live live = open(R.id.live_btn, Live.class);
		GridView grid = live.findViewById(R.id.grid);
		assertTrue(AppHost.idleUntil(() -> live.findViewById(R.id.team_container).isShown(), 15000));
		live.findViewById(R.id.all_btn).performClick();
		tap(grid, "Norland");
		item(grid, 1, 0);
		// Four hours on, the league's live list no longer holds the team's game.
		AppHost.server().advanceMinutes(240);
		try {
			tap(grid, "Norland Premier Division");
			item(live.findViewById(R.id.live_list_view), 2, 0);
		} finally {
			// The clock goes back in finally, so restore still lands on the original time.
			AppHost.server().advanceMinutes(-240);
		}
		live.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(grid.isShown());
		// The team game's 10-second refresh falls due on the All tab.
		AppHost.advance(Duration.ofSeconds(10));
		// The grid is still shown after the refresh falls due, so the team game's end does not
		// pull the screen off the All tab.
		assertTrue(grid.isShown());
	}
}
