/*
 * Keeps a service running that listens for screen off and on, phone-state, clock-alarm and
 * camera-button broadcasts through a ServiceReceiver registered in onCreate and unregistered in
 * onDestroy. onStartCommand can promote the service to the foreground, and creating the service
 * clears the boot flag that HomeLauncher reads.
 */
package com.CaltaTo.PicturePassword;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class AService extends Service {

	// Member Variables
	private ServiceReceiver mServiceReceiver;
	private static final String ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";

	@Override
	public void onCreate() {
		super.onCreate();

		// Register ServiceReceiver
		IntentFilter serviceFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		serviceFilter.addAction(Intent.ACTION_SCREEN_ON);
		serviceFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		serviceFilter.addAction(ALARM_ALERT_ACTION);
		serviceFilter.addAction(Intent.ACTION_CAMERA_BUTTON);
		mServiceReceiver = new ServiceReceiver();
		// Screen on and off broadcasts reach only receivers registered at runtime, so these
		// actions are registered here rather than in the manifest.
		registerReceiver(mServiceReceiver, serviceFilter);
		Utilities.writeInitLog("Service Started & Receiver Registered");

		Utilities.mHomeLauncherOnBoot = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Foreground mode stays on unless the user has turned this preference off.
		boolean foregroundService = sharedPreferences.getBoolean(Constants.FOREGROUND_SERVICE, true);

		if (foregroundService) {
			Notification notification = new Notification(R.drawable.icon48, "Lockscreen Service Started",
					System.currentTimeMillis());
			Intent notificationIntent = new Intent(this, Main.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification.setLatestEventInfo(this, "PicturePassword", "Lockscreen Service Is Running", pendingIntent);
			startForeground(2, notification);
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Unregister ServiceReceiver
		try {
			// Any failure to unregister is ignored, so the destroy log is still written.
			unregisterReceiver(mServiceReceiver);
		} catch (Exception e) {
		}
		Utilities.writeInitLog("Service Destroyed");
	}
}
