package com.torvonor.library.football;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galrovel.football.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start harness (not a test: run it with -Dtest=AppStart, see README). It starts the app's
 * launcher activity under Robolectric as Android would, first with the club server down and then
 * up, walks the main menu's screens and saves a picture of each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() {
		// Nothing listens on port 1, so the first fetch fails and the try-again panel appears.
		System.setProperty("fanapp.server", "http://localhost:1/");
		MainMenu launcher = Robolectric.buildActivity(MainMenu.class).setup().get();
		InitApp splash = open(launcher, InitApp.class, null);
		say(AppHost.snap(splash, "01-splash") + ": the splash, the club server not running yet");
		AppHost.idleUntil(() -> splash.findViewById(R.id.tryagain).getVisibility() == View.VISIBLE, 20000);
		say(AppHost.snap(splash, "02-splash-tryagain") + ": the splash's try-again panel");

		// Besides starting the server if needed, AppHost.server() sets the property back to that
		// server, so the try-again click reaches it.
		say("starting the stand-in club server at " + AppHost.server().baseUrl());
		splash.findViewById(R.id.tryagain_btn).performClick();
		MainMenu menu = open(splash, MainMenu.class, null);
		AppHost.idleUntil(() -> false, 3000);
		say(AppHost.snap(menu, "03-mainmenu") + ": the main menu");

		int[] buttons = {R.id.latestnews_btn, R.id.fixtures_btn, R.id.results_btn, R.id.leaguetable_btn,
				R.id.live_btn, R.id.links_btn};
		String[] names = {"04-news", "05-fixtures", "06-results", "07-leaguetable", "08-live", "09-links"};
		for (int i = 0; i < buttons.length; i++) {
			// Each button's screen gets up to 20 s to start. A null result means nothing started,
			// and no picture is taken.
			Activity screen = open(menu, Activity.class, buttons[i]);
			if (screen != null) {
				AppHost.idleUntil(() -> false, 4000);
				say(AppHost.snap(screen, names[i]) + ": " + screen.getClass().getSimpleName());
				// Finishing each screen keeps it from lingering while the next button is clicked
				// on the menu.
				screen.finish();
			}
		}
		android.widget.SlidingDrawer shop = menu.findViewById(R.id.SlidingDrawer);
		shop.open();
		AppHost.idleUntil(() -> false, 3000);
		say(AppHost.snap(menu, "10-shop") + ": the shop drawer");
		shop.close();
		// Clicks the first options item, which MainMenuTest expects to be settings.
		shadowOf(menu).clickMenuItem(0);
		Activity settings = open(menu, Activity.class, null);
		say(AppHost.snap(settings, "11-preferences") + ": " + settings.getClass().getSimpleName());
		Activity squad = Robolectric.buildActivity(YourSquad.class).setup().get();
		squad.findViewById(R.id.addplayer_btn).performClick();
		say(AppHost.snap(squad, "12-yoursquad") + ": YourSquad, one player added");

		menu.findViewById(R.id.fantalk_btn).performClick();
		// One second of looper time lets the submenu's pending view changes run before the
		// picture.
		AppHost.advance(java.time.Duration.ofSeconds(1));
		say(AppHost.snap(menu, "13-fantalk-menu") + ": the FanTalk submenu");
		Activity wall = open(menu, Activity.class, R.id.viewposts_btn);
		if (wall != null) {
			AppHost.idleUntil(() -> false, 4000);
			say(AppHost.snap(wall, "14-fantalk") + ": " + wall.getClass().getSimpleName());
		}
		menu.profileButtonHandler(null);
		Activity account = open(menu, Activity.class, null);
		if (account != null) {
			say(AppHost.snap(account, "15-account") + ": " + account.getClass().getSimpleName());
		}
		say(AppHost.fireNextAlarm() ? "delivered the update service's next alarm" : "no alarm was set");
		AppHost.boot();
		say("delivered BOOT_COMPLETED; the update service " + (UpdateService.isAlive() ? "runs" : "does not run"));
		AppHost.idleUntil(() -> false, 3000);
	}

	/** Clicks the button (if any), then creates the activity the app started, as Android would. */
	private static <T extends Activity> T open(Activity from, Class<T> type, Integer button) {
		if (button != null) {
			from.findViewById(button).performClick();
		}
		final Intent[] next = new Intent[1];
		// Polls for up to 20 s of real time while running the looper and started services.
		AppHost.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
		if (next[0] == null) {
			say("nothing was started");
			return null;
		}
		try {
			Class<? extends Activity> started = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
			// type.cast throws ClassCastException if the started activity is not of the requested
			// type.
			return type.cast(Robolectric.buildActivity(started, next[0]).setup().get());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void say(Object line) {
		// The "[start]" prefix marks the harness's own lines in the test output.
		System.out.println("[start] " + line);
	}
}
