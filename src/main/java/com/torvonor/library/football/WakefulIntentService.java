package com.torvonor.library.football;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one process-wide partial wake lock from an alarm until the service it starts has run.
 * The lock is not reference counted and is taken with a timeout, so it is never held for ever,
 * even though nothing releases it by hand.
 */
public class WakefulIntentService {

	// Long enough for one pass of UpdateService's requests (20 s read timeout each).
	private static final long LOCK_TIMEOUT = 60 * 1000;
	private static PowerManager.WakeLock lockStatic = null;

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fanapp:WakefulIntentService");
			lockStatic.setReferenceCounted(false);
		}
		return lockStatic;
	}

	// Taking it again while held restarts the timeout.
	public static void acquireStaticLock(Context context) {
		getLock(context).acquire(LOCK_TIMEOUT);
	}
}
