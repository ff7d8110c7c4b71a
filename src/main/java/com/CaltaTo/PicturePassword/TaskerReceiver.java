/*
 * Carries out the saved setting when the FIRE_SETTING broadcast arrives. With the Plus key
 * present, it scrubs the intent and its bundle extra, checks the bundle with PluginBundleManager,
 * and starts or stops AService according to the stored boolean.
 */
package com.CaltaTo.PicturePassword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.CaltaTo.PicturePassword.bundle.BundleScrubber;
import com.CaltaTo.PicturePassword.bundle.PluginBundleManager;

public class TaskerReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(action)) {
			if (PlusKey.Check(context)) {
				BundleScrubber.scrub(intent);
				BundleScrubber.scrub(intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));
				// Read after scrubbing so the checked bundle is the scrubbed one; a bundle that
				// fails isBundleValid is ignored.
				final Bundle localeBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
				if (PluginBundleManager.isBundleValid(localeBundle)) {
					final Intent serviceIntent = new Intent(context, AService.class);
					if (localeBundle.getBoolean(PluginBundleManager.BUNDLE_EXTRA_START_SERVICE)) {
						context.startService(serviceIntent);
					} else {
						context.stopService(serviceIntent);
					}
				}
			}
		}
	}
}
