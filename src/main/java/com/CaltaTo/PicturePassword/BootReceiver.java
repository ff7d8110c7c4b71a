package com.CaltaTo.PicturePassword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Starts the lock service after the device boots when StartOnBoot is set in HomeChooser.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.BOOT, false)) {
			context.startService(new Intent(context, AService.class));
		}
	}
}
