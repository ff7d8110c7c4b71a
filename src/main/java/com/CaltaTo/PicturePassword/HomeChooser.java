/*
 * Configures this app's HomeLauncher component as a home screen. The enable and disable buttons
 * switch the component to enabled or back to its manifest default state, and a check box saves the
 * StartOnBoot preference. selectLauncher lists every other app that answers the home intent in a
 * dialog and stores the chosen one's flattened component name under HOME_LAUNCHER, which
 * HomeLauncher later starts.
 */
package com.CaltaTo.PicturePassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

public class HomeChooser extends Activity implements View.OnClickListener {

	Button mEnable;
	Button mDisable;
	Button mSelect;
	CheckBox mBoot;
	private ComponentName mComponentName;
	private PackageManager mPackageManager;
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	/**
	 * Holds flattened component names, index-aligned with the label list built in selectLauncher,
	 * so a dialog position picks its matching component.
	 */
	private List<String> homeLaunchersComponentArray = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		mContext = this;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		mPackageManager = getPackageManager();
		mComponentName = new ComponentName("com.CaltaTo.PicturePassword",
				"com.CaltaTo.PicturePassword.HomeLauncher");

		mEnable = (Button) findViewById(R.id.enable);
		mDisable = (Button) findViewById(R.id.disable);
		mSelect = (Button) findViewById(R.id.select);
		mBoot = (CheckBox) findViewById(R.id.boot);
		mEnable.setOnClickListener(this);
		mDisable.setOnClickListener(this);
		mSelect.setOnClickListener(this);
		mBoot.setOnClickListener(this);

		mBoot.setChecked(mSharedPreferences.getBoolean(Constants.BOOT, false));
	}

	private void selectLauncher() {
		List<String> homeLaunchersNameArray = new ArrayList<String>();
		// Cleared on each call so that opening the dialog a second time does not shift indexes
		// against the new labels.
		homeLaunchersComponentArray.clear();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> launchers = mPackageManager.queryIntentActivities(intent, 0);

		if (launchers != null) {
			for (ResolveInfo resolveInfo : launchers) {
				// This app's own home entry is skipped so HomeLauncher cannot forward to itself.
				if (!resolveInfo.activityInfo.packageName.equals("com.CaltaTo.PicturePassword")) {

					ApplicationInfo appInfo = null;
					try {
						appInfo = mPackageManager.getApplicationInfo(resolveInfo.activityInfo.packageName, 0);
					} catch (Exception e) {
					}

					// Added in the same iteration as its label, which keeps both lists the same
					// length and order; for example, clicking item 1 stores the second launcher's
					// "package/class" string.
					ComponentName comName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
							resolveInfo.activityInfo.name);
					homeLaunchersComponentArray.add(comName.flattenToString());
					homeLaunchersNameArray.add(mPackageManager.getApplicationLabel(appInfo).toString());
				}
			}
		}

		final CharSequence[] homeLaunchersList = homeLaunchersNameArray.toArray(new CharSequence[homeLaunchersNameArray
				.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Options for ");
		builder.setItems(homeLaunchersList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				mSharedPreferences.edit().putString(Constants.HOME_LAUNCHER, homeLaunchersComponentArray.get(item))
						.commit();
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enable:
			// Enabling the component lets the system offer HomeLauncher as a home app;
			// DONT_KILL_APP keeps this process running through the change.
			mPackageManager.setComponentEnabledSetting(mComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
			// Clears the boot flag so HomeLauncher does not open the lockscreen on its next
			// resume.
			Utilities.mHomeLauncherOnBoot = false;
			break;
		case R.id.disable:
			// STATE_DEFAULT returns the component to whatever its manifest declares.
			mPackageManager.setComponentEnabledSetting(mComponentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
					PackageManager.DONT_KILL_APP);
			break;
		case R.id.select:
			selectLauncher();
			break;
		case R.id.boot:
			// After each click, the stored StartOnBoot value mirrors the check box.
			if (mBoot.isChecked()) {
				mSharedPreferences.edit().putBoolean(Constants.BOOT, true).commit();
			} else {
				mSharedPreferences.edit().putBoolean(Constants.BOOT, false).commit();
			}
			break;
		}
	}
}
