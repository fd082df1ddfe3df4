package com.galrovel.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.torvonor.helpers.DatabaseHelper;
import com.torvonor.helpers.ImageDownloadHelper;
import com.torvonor.library.football.AppHost;
import com.torvonor.library.football.FanTalk;
import com.torvonor.library.football.FanTalkNotifications;
import com.torvonor.library.football.InitApp;
import com.torvonor.library.football.Live;
import com.torvonor.library.football.News;
import com.torvonor.library.football.Preferences;
import com.torvonor.library.football.R;
import com.torvonor.library.football.UpdateService;
import com.torvonor.stubserver.ClubServer;

import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Runs before every test, so services and UpdateService state from one test do not carry into
	 * the next. It also points the app at the shared server.
	 */
	@Before
	public void setUp() {
		AppHost.reset();
	}

	/** First run, then the main menu once UpdateService's broadcast has wired its database. */
	private static ActivityController<MainMenu> menu() {
		ActivityController<MainMenu> menu = AppHost.mainMenu(5000);
		// mainMenu returns as soon as the database helper exists. Idling once more runs what was
		// then queued on the main looper before the test reads any views.
		ShadowLooper.idleMainLooper();
		return menu;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppHost.context());
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(MainMenu menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	private static String toastText() {
		// Returns null while no toast has been shown. Callers compare with
		// constant.equals(toastText()), so a null simply keeps the poll going.
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void firstRunHandsOverToInitAppAndFinishes() {
		// Built with no first run stored, so the test expects MainMenu to start InitApp and finish
		// itself.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).create().get();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(InitApp.class.getName(), next.getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void startUpFetchesTheAppDetailsAndOpensTheMenuWithTheTickerRunning() {
		Intent next = AppHost.firstRun();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
		// A condition that never holds makes idleUntil run the looper and started services for the
		// full 1000 ms of real time.
		AppHost.idleUntil(() -> false, 1000);
		assertEquals("Torvonor FC", text(menu, R.id.appTitle));
		assertEquals(menu.getString(R.string.scoreboard_app_cross_sell_1), text(menu, R.id.scoreboardTextLayout));
	}

	@Test
	public void splashOffersTryAgainWhileTheServerIsDownAndTryAgainReachesTheMenu() {
		String server = AppHost.server().baseUrl();
		System.setProperty("fanapp.server", "http://localhost:1/");
		InitApp init;
		try {
			init = Robolectric.buildActivity(InitApp.class).setup().get();
			View tryAgain = init.findViewById(R.id.tryagain);
			assertTrue(AppHost.idleUntil(() -> tryAgain.getVisibility() == View.VISIBLE, 20000));
			assertEquals(View.GONE, init.findViewById(R.id.spinninganim).getVisibility());
		} finally {
			System.setProperty("fanapp.server", server);
		}
		init.findViewById(R.id.tryagain_btn).performClick();
		assertEquals(View.VISIBLE, init.findViewById(R.id.spinninganim).getVisibility());
		// A one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		assertTrue(AppHost.idleUntil(() -> (next[0] = shadowOf(init).getNextStartedActivity()) != null, 20000));
		assertEquals(MainMenu.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void tickerFlashesTheKickOffOfTheTeamsStoredLiveGame() throws Exception {
		MainMenu menu = menu().get();
		ClubServer server = AppHost.server();
		// the clock 40 minutes before the server's start: the team's game then kicks off in 10 minutes
		int back = (int) ((server.now() - server.startMillis) / 60000) + 40;
		server.advanceMinutes(-back);
		try {
			String live = new String(new URL(server.baseUrl() + "api?id=3&p3=t101").openStream().readAllBytes(), "UTF-8");
			// The live data is fetched while the clock is turned back. The finally block moves the
			// clock forward again even if storing fails.
			assertTrue(UpdateService.getDatabaseHelper().addResultsGamesAndEvents(live, "live", true));
		} finally {
			server.advanceMinutes(back);
		}
		// 61 seconds of looper time runs every main-looper task that falls due in that span, after
		// which the ticker text is read.
		AppHost.advance(Duration.ofSeconds(61));
		assertEquals("Torvonor FC V Eastcliff United KICKS OFF IN 0h 10m", text(menu, R.id.scoreboardTextLayout));
	}

	@Test
	public void fanTalkSubmenuBackAndTheOptionsMenu() {
		MainMenu menu = menu().get();
		menu.findViewById(R.id.fantalk_btn).performClick();
		assertEquals(View.GONE, menu.findViewById(R.id.menubuttons_tablelayout).getVisibility());
		assertEquals("MAIN MENU", text(menu, R.id.fantalk_button_title));
		menu.findViewById(R.id.viewposts_btn).performClick();
		assertEquals(FanTalk.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While the FanTalk submenu is open, back restores the main buttons instead of finishing
		// the activity.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menubuttons_tablelayout).getVisibility());
		assertEquals("FANTALK", text(menu, R.id.fantalk_button_title));
		assertTrue(!menu.isFinishing());

		// RoboMenu gives onCreateOptionsMenu a menu to fill without a real window. Item 0 must
		// open Preferences, and item 1 must finish the menu.
		Menu options = new RoboMenu(menu);
		assertTrue(menu.onCreateOptionsMenu(options));
		assertEquals(menu.getString(R.string.context_menu_settings), options.getItem(0).getTitle());
		menu.onOptionsItemSelected(options.getItem(0));
		assertEquals(Preferences.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.onOptionsItemSelected(options.getItem(1));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void badgesShowTheStoredNotificationCounts() {
		ActivityController<MainMenu> controller = menu();
		DatabaseHelper db = UpdateService.getDatabaseHelper();
		db.addNotification("live");
		db.addNotification("fantalk");
		db.addNotification("fantalk");
		// Pausing and resuming makes the badges read the counts again. One "live" and two
		// "fantalk" rows give 1 and 2, and the second count shows on both FanTalk badges.
		MainMenu menu = controller.pause().resume().get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.live_notifications_number).getVisibility());
		assertEquals("1", text(menu, R.id.live_notifications_number));
		assertEquals("2", text(menu, R.id.fantalk_notifications_number));
		assertEquals("2", text(menu, R.id.fantalkmenu_notifications_number));
	}

	@Test
	public void advertsShowWhileShowadvertsAndTheStripHidesOnceBought() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, AppHost.firstRun()).setup().get();
		LinearLayout ads = (LinearLayout) menu.findViewById(R.id.adContainer);
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertEquals(1, ads.getChildCount());
		// commit writes synchronously, so the next activity built reads showadverts as false.
		prefs().edit().putBoolean("showadverts", false).commit();
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		ads = (LinearLayout) menu.findViewById(R.id.adContainer);
		assertEquals(View.GONE, ads.getVisibility());
		assertEquals(0, ads.getChildCount());
	}

	@Test
	public void sportsbookShowsOutsideEnUsADayAfterInstallAndOpensTheStoredAddress() {
		// Three builds step through the conditions. First the sportsbook is hidden. With an en_GB
		// locale it stays hidden, because the install is recent. With the install time moved 25 ×
		// 3600000 = 90,000,000 ms back, it shows.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, AppHost.firstRun()).setup().get();
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.sportsbook).getVisibility());
		prefs().edit().putString("app_phone_locale", "en_GB").commit();
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.sportsbook).getVisibility());
		prefs().edit().putLong("app_install_time", System.currentTimeMillis() - 25 * 3600000L).commit();
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.sportsbook).getVisibility());
		menu.findViewById(R.id.sportsbook_btn).performClick();
		Intent view = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The address opened is the server's base URL followed by "pages/sportsbook".
		assertEquals(AppHost.server().baseUrl() + "pages/sportsbook", view.getDataString());
	}

	@Test
	public void facebookRecommendToastsOnSuccessAndOnFailure() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, AppHost.firstRun()).setup().get();
		menu.findViewById(R.id.facebook_btn).performClick();
		String posted = "Posted link to Facebook. Thank you for your support";
		assertTrue(AppHost.idleUntil(() -> posted.equals(toastText()), 5000));
		// Makes the next post fail. The finally block turns this off again so later tests post
		// successfully.
		Facebook.setFailForTest(true);
		try {
			menu.findViewById(R.id.facebook_btn).performClick();
			String failed = "There was a problem posting to Facebook. Please try later.";
			assertTrue(AppHost.idleUntil(() -> failed.equals(toastText()), 5000));
		} finally {
			Facebook.setFailForTest(false);
		}
	}

	@Test
	public void flagsOfTheStoredCountriesAreDownloadedAndKept() {
		AppHost.firstRun();
		// firstRun has stored the countries, and the test opens its own DatabaseHelper to read the
		// first one.
		DatabaseHelper db = new DatabaseHelper(AppHost.context()).open();
		Cursor countries = db.getCountries();
		assertTrue(countries.moveToFirst());
		String flag = "flag_" + countries.getString(countries.getColumnIndexOrThrow("countries_fg_name"));
		String hash = countries.getString(countries.getColumnIndexOrThrow("countries_image"));
		countries.close();
		ImageDownloadHelper images = new ImageDownloadHelper();
		// No file exists before the download. The test then waits until the kept file's hash
		// equals the stored one.
		assertNull(images.compareFile("countryFlags", flag, hash));
		assertTrue(AppHost.idleUntil(() -> hash.equals(images.getHash("countryFlags", flag)), 10000));
		assertNotNull(images.compareFile("countryFlags", flag, hash));
	}

	@Test
	public void newsLiveUpdatesAndTheFanTalkSubmenuWorkBeforeTheServiceBroadcast() {
		// Built straight after firstRun without waiting for the database, so the buttons must work
		// before the service has wired it.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, AppHost.firstRun()).setup().get();
		menu.findViewById(R.id.fantalk_btn).performClick();
		// The first click opens the submenu and the second closes it.
		menu.findViewById(R.id.fantalk_btn).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menubuttons_tablelayout).getVisibility());
		menu.findViewById(R.id.latestnews_btn).performClick();
		assertEquals(News.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.live_btn).performClick();
		assertEquals(Live.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// With "registered" set, updatesButtonHandler is expected to open FanTalkNotifications.
		// Null is passed as the view.
		prefs().edit().putBoolean("registered", true).commit();
		menu.updatesButtonHandler(null);
		assertEquals(FanTalkNotifications.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
