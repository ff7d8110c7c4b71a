/*
 * Acts as a home-screen activity that routes the user on every resume. It closes while the
 * lockscreen is active, opens LockScreenActivity after boot, or forwards to the launcher saved by
 * HomeChooser, falling back to HomeChooser when that launcher can't be started.
 */
package com.CaltaTo.PicturePassword;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class HomeLauncher extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String homeLauncher = sharedPref.getString(Constants.HOME_LAUNCHER, "");

		// Any status other than STATUS_EXITED means the lockscreen is still in play, so this
		// activity just closes.
		if (LockScreenActivity.mStatus != Constants.STATUS_EXITED) {
			finish();
		} else if (Utilities.mHomeLauncherOnBoot && Utilities.securityCheck(true, true)) {
			Intent lockscreenIntent = new Intent(HomeLauncher.this, LockScreenActivity.class);

			lockscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			lockscreenIntent.putExtra(Constants.ON_BOOT, true);
			startActivity(lockscreenIntent);
			// Cleared after the launch so later home presses skip the boot lock.
			Utilities.mHomeLauncherOnBoot = false;
		} else if (homeLauncher != "") {
			// Any exception from parsing or starting the saved component sends the user to
			// HomeChooser to choose again.
			try {
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.setComponent(ComponentName.unflattenFromString(homeLauncher));
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(homeIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} catch (Exception e) {
				Intent hcIntent = new Intent(HomeLauncher.this, HomeChooser.class);
				startActivity(hcIntent);
			}
		} else {
			Intent hcIntent = new Intent(HomeLauncher.this, HomeChooser.class);
			startActivity(hcIntent);
		}
	}
}
