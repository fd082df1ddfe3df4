package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galrovel.football.MainMenu;
import com.torvonor.stubserver.ClubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part that Android would play for the app under Robolectric: the club server it
 * talks to, the services it starts, the alarms and broadcasts that fall due, and pictures of its
 * screens. Used by the tests and by the start harness.
 */
public final class AppHost {
	private static ClubServer server;
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	private AppHost() {
	}

	/** Starts the stand-in club server once on a free port and points the app at it. */
	public static synchronized ClubServer server() {
		if (server == null) {
			server = ClubServer.start(0);
		}
		// One setting for the JVM, one server per Robolectric sandbox: point the app at this one.
		System.setProperty("fanapp.server", server.baseUrl());
		return server;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs first-run start-up as a new user would: InitApp fetches the app details and countries
	 * from the server and stores them. Returns the intent it starts (the main menu).
	 */
	public static Intent firstRun() {
		server();
		InitApp init = Robolectric.buildActivity(InitApp.class).setup().get();
		final org.robolectric.shadows.ShadowActivity shadow = shadowOf(init);
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null, 20000);
		return next[0];
	}

	/** Runs the main looper until the condition holds, for at most maxMillis of real time. */
	public static boolean idleUntil(BooleanSupplier condition, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Moves the clock on, running what falls due on the main looper. */
	public static void advance(Duration duration) {
		ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Creates (once) and starts each service the app asked for, as Android would. */
	public static void runStartedServices() {
		Context context = context();
		Intent intent;
		while ((intent = shadowOf((android.app.Application) context).getNextStartedService()) != null) {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolve(intent);
			if (name == null) {
				continue;
			}
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				try {
					controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, services.size());
		}
	}

	private static String resolve(Intent intent) {
		ResolveInfo info = context().getPackageManager().resolveService(intent, 0);
		return info == null ? null : info.serviceInfo.name;
	}

	/**
	 * Forgets the services created so far and the state a service leaves in UpdateService's statics
	 * (each test starts as a new process would), and points at this server.
	 */
	public static void reset() {
		services.clear();
		UpdateService.SERVICE_ALIVE = false;
		UpdateService.alarmPending = false;
		UpdateService.RESET_SERVICE = false;
		UpdateService.blockNotification = false;
		UpdateService.databaseHelper = null;
		server();
	}

	/** After reset: first run, then the main menu once its update service has opened the database. */
	public static ActivityController<MainMenu> mainMenu(long maxMillis) {
		reset();
		ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class, firstRun()).setup();
		assertTrue(idleUntil(() -> UpdateService.getDatabaseHelper() != null, maxMillis));
		return menu;
	}

	/** Clicks the button and creates the screen it starts, which must be of the given class. */
	public static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Delivers the next alarm to the app, as Android would; false if none is set. */
	public static boolean fireNextAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		if (next == null) {
			return false;
		}
		alarms.fireAlarm(next);
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
		return true;
	}

	/** Delivers BOOT_COMPLETED to the app's receivers. */
	public static void boot() {
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
	}

	/** Saves a picture of the activity's screen as target/screens/NAME.png. */
	public static File snap(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}
}
