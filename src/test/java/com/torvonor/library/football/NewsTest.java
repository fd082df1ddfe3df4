/*
 * Tests the News screen against the stub server and holds helpers the Links tests share. open
 * builds the main menu, points the app at a chosen address and opens a screen from its button. row
 * and rows read a list's adapter, thumbsSaved checks the thumbnail cache, and assertWaitEnded
 * waits for the spinner to go and the no-data text to appear. The tests cover listing, refresh,
 * opening a story and other news, failing servers and a date with a one-digit day.
 */
package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovel.football.MainMenu;
import com.torvonor.stubserver.ClubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/** First run, then the main menu's button (news or links): the screen it opens, built, talking to server. */
	static <T extends Activity> T open(Class<T> cls, int button, String server) {
		MainMenu menu = AppHost.mainMenu(10000).get();
		System.setProperty("fanapp.server", server);
		return AppHost.open(menu, button, cls);
	}

	static ListItem row(Activity a, int list, int i) {
		return (ListItem) ((ListView) a.findViewById(list)).getAdapter().getItem(i);
	}

	static int rows(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	static boolean thumbsSaved(String... names) {
		for (String n : names)
			if (!new File(Environment.getExternalStorageDirectory(), "FanClubs247/.cache/" + n + ".png").exists()) return false;
		return true;
	}

	/** The wait is over: the spinning ball is gone and the empty list says what it was told. */
	static void assertWaitEnded(Activity a, int message) {
		assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.scoreboard_image).getVisibility() == View.GONE
				&& ((TextView) a.findViewById(R.id.nodata_text)).getText().toString().equals(a.getString(message)), 10000));
	}

	@Test
	public void newsListsNewestFirstRefreshesOpensAStoryAndShowsOtherNews() {
		ClubServer server = AppHost.server();
		News news = open(News.class, R.id.latestnews_btn, server.baseUrl());
		assertTrue(AppHost.idleUntil(() -> rows(news, R.id.news_list_view) == 5, 10000));
		assertEquals("Team news: captain returns for the derby", row(news, R.id.news_list_view, 0).getTitle());
		assertEquals("Torvonor FC sign young winger Ivo Marsk", row(news, R.id.news_list_view, 4).getTitle());
		assertTrue(AppHost.idleUntil(() -> thumbsSaved("news1", "news2", "news3", "news4", "news5"), 10000));

		// Refresh fetches again: a story the server published since is listed first, thumbnails shown.
		server.advanceMinutes(150);
		try {
			shadowOf(news).clickMenuItem(0);
			assertTrue(AppHost.idleUntil(() -> rows(news, R.id.news_list_view) == 6, 10000));
		} finally {
			// The clock goes back in finally whether or not the sixth row arrived.
			server.advanceMinutes(-150);
		}
		assertEquals("Derby report: Torvonor FC beat Eastcliff United", row(news, R.id.news_list_view, 0).getTitle());
		// The previous newest story, now second, shows the thumbnail downloaded earlier.
		assertNotNull(row(news, R.id.news_list_view, 1).getThumbnail());

		ListView list = news.findViewById(R.id.news_list_view);
		// Tapping the new first story opens its page with ACTION_VIEW.
		list.performItemClick(null, 0, 0);
		Intent view = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.baseUrl() + "pages/news/news6", view.getDataString());

		news.findViewById(R.id.othernews_btn).performClick();
		assertEquals(View.VISIBLE, news.findViewById(R.id.othernews_layout).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.ournews_layout).getVisibility());
		// Other news hides the club's list and loads the other-news page into the WebView.
		assertEquals(server.baseUrl() + "pages/othernews", shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void serverStoppedOrFailingSaysNoNews() {
		String base = AppHost.server().baseUrl();
		try {
			// A closed port (IOException on opening), then a server answering 404 to Refresh (onFail).
			News news = open(News.class, R.id.latestnews_btn, "http://localhost:1/");
			assertWaitEnded(news, R.string.nonews);
			System.setProperty("fanapp.server", base + "missing/");
			shadowOf(news).clickMenuItem(0);
			// Right after Refresh the spinner is back, before the second failure ends the wait.
			assertEquals(View.VISIBLE, news.findViewById(R.id.scoreboard_image).getVisibility());
			assertWaitEnded(news, R.string.nonews);
			// Neither failure left any rows.
			assertEquals(0, rows(news, R.id.news_list_view));
		} finally {
			System.setProperty("fanapp.server", base);
		}
	}

	@Test
	public void aStoryDatedWithAOneDigitDayIsListedByItsDate() {
		ClubServer server = AppHost.server();
		// Rewrites only the first pubDate in the server's answer, so one story carries a day
		// written with one digit.
		server.alter(15, body -> body.replaceFirst("\"pubDate\":\"[^\"]*\"", "\"pubDate\":\"Sat, 7 Mar 2015 14:05:09 +0000\""));
		try {
			News news = open(News.class, R.id.latestnews_btn, server.baseUrl());
			assertTrue(AppHost.idleUntil(() -> rows(news, R.id.news_list_view) == 5, 10000));
			// That story is the oldest, so it is listed last, at row 4.
			assertEquals("Team news: captain returns for the derby", row(news, R.id.news_list_view, 4).getTitle());
		} finally {
			server.alter(15, null);
		}
	}
}
