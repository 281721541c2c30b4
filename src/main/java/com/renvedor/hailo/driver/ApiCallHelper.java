package com.renvedor.hailo.driver;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.services.LocationCaptureService;

/**
 * Wrappers for platform calls that need a newer API level. Callers must check
 * Build.VERSION.SDK_INT first.
 */
public final class ApiCallHelper {
	/**
	 * Wrapper for NotificationChannel creation (requires API 26+)
	 */
	public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
		return new NotificationChannel(id, name, importance);
	}
	
	/**
	 * Wrapper for starting foreground service (requires API 26+ SDK_INT)
	 */
	public static ComponentName startForegroundService(TransDriver app, Intent serviceIntent) {
		return app.startForegroundService(serviceIntent);
	}
	
	/**
	 * Wrapper for registerReceiver with flags
	 */
	public static Intent registerReceiver(LocationCaptureService service, BroadcastReceiver receiver,
	                                      IntentFilter filter, int flags) {
		// This registerReceiver overload with flags needs API 26 or higher.
		return service.registerReceiver(receiver, filter, flags);
	}
	
	/**
	 * Wrapper for setShowWhenLocked (requires API 27+ SDK_INT)
	 */
	public static void setShowWhenLocked(MainActivity activity, boolean show) {
		// setShowWhenLocked and setTurnScreenOn both need API 27.
		activity.setShowWhenLocked(show);
	}
	
	/**
	 * Wrapper for setTurnScreenOn (requires API 27+ SDK_INT)
	 */
	public static void setTurnScreenOn(MainActivity activity, boolean turnOn) {
		activity.setTurnScreenOn(turnOn);
	}
}
