package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.galrovel.football.MainMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private static final List<String> posts = new ArrayList<>();
	private int moved;

	@Before
	public void before() {
		AppHost.reset();
	}

	@After
	public void after() {
		deletePosts();
		clock(-moved);
	}

	/** Moves the shared server's clock; after() puts it back. */
	private void clock(int minutes) {
		AppHost.server().advanceMinutes(minutes);
		moved += minutes;
	}

	/** Removes the posts a test wrote from the shared server. */
	static void deletePosts() {
		for (String id : posts) AppHost.server().fanTalk().handle(9, new String[] {null, id, "5001"});
		posts.clear();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppHost.context());
	}

	/** First-run start-up, then the data user Marta (5001) signed in, stored as FanTalkSignUp does. */
	static Intent signedIn() {
		Intent menu = AppHost.firstRun();
		prefs().edit().putString("userId", "5001").putString("emailaddress", "marta@fans.example")
				.putBoolean("registered", true).putString("displayName", "Marta Quill").putLong("gender", 1)
				.putBoolean("confirmedProfile", true).commit();
		return menu;
	}

	/** Marta's own new post on the server (deleted after the test); returns its id. */
	static String martasPost(String text) {
		String id = AppHost.server().fanTalk().handle(1, new String[] {null, null, "5001", text, "0", null, null, null});
		posts.add(id);
		return id;
	}

	static void comment(String postId, String userId, String text) {
		AppHost.server().fanTalk().handle(17, new String[] {null, postId, userId, text, "0", null, null, null});
	}

	/** Waits for the first wall poll (request 12), which only records the highest ids. */
	static boolean firstWallPoll() {
		return AppHost.idleUntil(() -> !prefs().getString("maxWallUpdateNumber", "0").equals("0"), 15000);
	}

	/** Delivers the service's alarms one by one, each after its step's answer, until the condition holds. */
	static boolean alarmsUntil(BooleanSupplier condition) {
		for (int i = 0; i < 8 && !condition.getAsBoolean(); i++) {
			AppHost.idleUntil(() -> UpdateService.alarmPending, 15000);
			AppHost.fireNextAlarm();
		}
		return AppHost.idleUntil(condition, 5000);
	}

	static List<Notification> statusBar() {
		return shadowOf((NotificationManager) AppHost.context().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void aCommentOnOnesPostRaisesANotificationAndTheFanTalkBadge() {
		ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class, signedIn()).setup();
		assertTrue(firstWallPoll());
		String post = martasPost("Who fancies the away trip?");
		menu.pause();
		comment(post, "5002", "Count me in.");
		assertTrue(alarmsUntil(() -> !statusBar().isEmpty()));

		Notification shown = statusBar().get(0);
		assertEquals(AppHost.context().getString(R.string.notification_wallupdate), shown.tickerText.toString());
		assertEquals(MainMenu.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		menu.resume();
		TextView badge = menu.get().findViewById(R.id.fantalk_notifications_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void newServerNewsGivesTheNewsBadge() {
		Intent next = AppHost.firstRun();
		prefs().edit().putBoolean("enableNewsNotification", true).commit();
		ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class, next).setup();
		// The first check only records the newest story's time.
		assertTrue(AppHost.idleUntil(() -> prefs().getInt("newsTS", 0) != 0, 15000));
		AppHost.server().advanceMinutes(121);
		try {
			assertTrue(alarmsUntil(() -> UpdateService.getDatabaseHelper().getNotificationsCount() > 0));
		} finally {
			AppHost.server().advanceMinutes(-121);
		}
		menu.pause().resume();
		TextView badge = menu.get().findViewById(R.id.news_notifications_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void aBootRestartsTheServiceWhichThenNotifies() {
		signedIn();
		assertFalse(UpdateService.isAlive());
		AppHost.boot();
		assertTrue(UpdateService.isAlive());
		assertTrue(firstWallPoll());
		comment(martasPost("Boots on for Saturday."), "5003", "Always.");
		assertTrue(alarmsUntil(() -> !statusBar().isEmpty()));
	}

	@Test
	public void aNewGoalInTheLiveGameNotifiesAndGivesTheLiveBadgeUnlessGoalsAreOff() {
		// The goal sound: the host's media player must know the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + AppHost.context().getPackageName()
				+ "/" + R.raw.goal), new ShadowMediaPlayer.MediaInfo());
		// The club's game (1010) kicked off 30 minutes before the server started: 2 events by then, goals at 38 and 52.
		clock((int) ((AppHost.server().startMillis - AppHost.server().now()) / 60000));
		ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class, AppHost.firstRun()).setup();
		assertTrue(AppHost.idleUntil(() -> UpdateService.alarmPending, 15000));
		BillingService.deliverTestPurchase(menu.get(), "liveupdates", "internal", Consts.PurchaseState.PURCHASED);
		// The first answer is only stored.
		assertTrue(alarmsUntil(() -> UpdateService.databaseHelper.getLiveEventsCount("1010") == 2));
		menu.pause();
		prefs().edit().putBoolean("notifyGoal", false).commit();
		clock(8);
		// Answers are handled on the request's thread: wait until it has finished with the goal.
		assertTrue(alarmsUntil(() -> UpdateService.databaseHelper.getLiveEventsCount("1010") == 3
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("HttpHelper-"))));
		assertTrue(statusBar().isEmpty());

		prefs().edit().putBoolean("notifyGoal", true).commit();
		clock(28);
		assertTrue(alarmsUntil(() -> !statusBar().isEmpty()));
		assertEquals(AppHost.context().getString(R.string.notification_goal), statusBar().get(0).tickerText.toString());
		menu.resume();
		TextView badge = menu.get().findViewById(R.id.live_notifications_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}
}
