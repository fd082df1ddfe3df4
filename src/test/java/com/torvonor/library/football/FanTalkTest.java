/*
 * Drives the FanTalk wall in Robolectric against the stub club server. signIn stores the
 * preferences of a signed-in account, openWall builds the main menu after that and reaches the
 * wall through its submenu, and list, posts and post read the wall's ListView. One test pages from
 * ten posts up to the server's total, follows an admin post's link and refreshes. The other points
 * the app at a dead address so a refresh fails, then checks that refresh is offered again and
 * works once the address is back.
 */
package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.galrovel.football.MainMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class FanTalkTest {

	/** Signs in as FanTalkSignUp does on the server's answer to request 5 (null: signed out). */
	static void signIn(String email, String password) throws Exception {
		if (email == null) {
			return;
		}
		// Email and password go in slots 1 and 2 of the eight-slot request; the answer is a JSON
		// array whose first object holds the account.
		JSONObject u = new JSONArray(AppHost.server().fanTalk().handle(5, new String[] {null, email, password, null, null, null, null, null})).getJSONObject(0);
		// user_gender arrives as a string and is stored as a long; confirmedProfile is true only
		// when user_confirmed is "1".
		PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit().putString("userId", u.getString("user_id"))
				.putString("emailaddress", u.getString("user_username")).putBoolean("registered", true)
				.putString("displayName", u.getString("user_display_name")).putLong("gender", Long.parseLong(u.getString("user_gender")))
				.putBoolean("confirmedProfile", u.getString("user_confirmed").equals("1")).commit();
	}

	/** Starts the app, signs in, opens FanTalk from the FanTalk submenu and waits for its first page. */
	static FanTalk openWall(String email, String password) throws Exception {
		AppHost.reset();
		// Signing in between firstRun and buildActivity puts the account in the preferences before
		// MainMenu is created.
		Intent next = AppHost.firstRun();
		signIn(email, password);
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
		AppHost.idleUntil(() -> UpdateService.getDatabaseHelper() != null, 10000);
		menu.findViewById(R.id.fantalk_btn).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.fantalkmenuoptions).getVisibility());
		FanTalk wall = AppHost.open(menu, R.id.viewposts_btn, FanTalk.class);
		assertTrue(AppHost.idleUntil(() -> posts(wall) >= 10, 10000));
		return wall;
	}

	static ListView list(FanTalk wall) {
		return (ListView) wall.findViewById(R.id.fantalk_list_view);
	}

	/** The posts listed (the footer aside). */
	static int posts(FanTalk wall) {
		ListView list = list(wall);
		// With no adapter yet the count is 0, so the waits can keep polling; otherwise the "more"
		// footer is left out of the count.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static FanTalkListItem post(FanTalk wall, int i) {
		return (FanTalkListItem) list(wall).getAdapter().getItem(i);
	}

	@Test
	public void wallListsTenPostsLoadsMoreAndRefreshes() throws Exception {
		FanTalk wall = openWall("marta@fans.example", "marta-pass");
		assertEquals(10, posts(wall));
		// The server's own total is what the list must reach once "more" has loaded the rest.
		int total = new JSONObject(AppHost.server().fanTalk().handle(13, new String[8])).getInt("gettotalwallposts");
		wall.findViewById(R.id.more_btn).performClick();
		assertTrue(AppHost.idleUntil(() -> posts(wall) == total, 10000));

		// The admin's post with a link shows a button that opens the link.
		int admin = 0;
		while (!post(wall, admin).getUserLnkId().equals("1")) {
			admin++;
		}
		View row = list(wall).getAdapter().getView(admin, null, list(wall));
		View link = row.findViewById(admin);
		assertEquals(View.VISIBLE, link.getVisibility());
		link.performClick();
		Intent view = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.club.example/season-tickets", view.getDataString());

		// Refresh all clears the stored posts and fetches the first page again.
		assertTrue(shadowOf(wall).clickMenuItem(0));
		// Refresh drops the list back to the first page of ten, below the total reached before.
		assertTrue(AppHost.idleUntil(() -> posts(wall) == 10, 10000));
	}

	/** Whether the options menu, as Android prepares it, offers refresh all. */
	static boolean refreshOffered(FanTalk wall) {
		// Create then prepare, the order Android uses, so the enabled flag reflects the wall's
		// current state.
		Menu options = new RoboMenu(wall);
		wall.onCreateOptionsMenu(options);
		wall.onPrepareOptionsMenu(options);
		return options.getItem(0).isEnabled();
	}

	@Test
	public void aRefreshThatFailsCanBeTriedAgain() throws Exception {
		FanTalk wall = openWall("dunc@fans.example", "dunc-pass");
		String server = System.getProperty("fanapp.server");
		// Nothing listens on port 1, so the refresh's request fails.
		System.setProperty("fanapp.server", "http://localhost:1/");
		try {
			assertTrue(shadowOf(wall).clickMenuItem(0));
			assertTrue(AppHost.idleUntil(() -> refreshOffered(wall), 10000));
		} finally {
			System.setProperty("fanapp.server", server);
		}
		assertTrue(shadowOf(wall).clickMenuItem(0));
		assertTrue(AppHost.idleUntil(() -> posts(wall) == 10, 10000));
	}
}
