/*
 * Holds at most one wake lock in a static field: acquiring first releases any previous lock, and a
 * failed acquire releases it and sets wakeLock back to null.
 */
package com.galviza.bluelight;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockHelper {

	private static PowerManager.WakeLock wakeLock;

	public static void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}

	public static void acquireWakeLock(Context context) {
		releaseWakeLock();
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
		try {
			wakeLock.acquire();
		} catch (Exception e) {
			releaseWakeLock();
		}
	}
}
