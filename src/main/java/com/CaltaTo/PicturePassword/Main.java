/*
 * Settings home screen that routes each entry click to a screen, a gesture test or the lock
 * service. The first launch opens the setup wizard. Later launches show a one-time hint, then show
 * the bundled change log once for each newer app version code. The gesture, test and start entries
 * first pass Utilities.securityCheck, and Stop halts the service and resets the home launcher
 * component.
 */
package com.CaltaTo.PicturePassword;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Main extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	private Preference pImage;
	private Preference pGestures;
	private Preference pTest;
	private Preference pStart;
	private Preference pStop;
	private Preference pPreferences;
	private SharedPreferences mSharedPreferences;

	private boolean mShowSetupWizard = true;
	private boolean mShowHint = true;

	// Log
	private int logVersion = -1;
	/**
	 * Stays 0 if the package lookup fails, and 0 is never greater than a stored logVersion, so the
	 * log is then not shown.
	 */
	private int appVersion = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.main);
		pImage = findPreference(Constants.MAIN_IMAGE);
		pGestures = findPreference(Constants.MAIN_GESTURES);
		pTest = findPreference(Constants.MAIN_TEST);
		pStart = findPreference(Constants.MAIN_START);
		pStop = findPreference(Constants.MAIN_STOP);
		pPreferences = findPreference(Constants.MAIN_PREFERENCES);
		pImage.setOnPreferenceClickListener(this);
		pGestures.setOnPreferenceClickListener(this);
		pTest.setOnPreferenceClickListener(this);
		pStart.setOnPreferenceClickListener(this);
		pStop.setOnPreferenceClickListener(this);
		pPreferences.setOnPreferenceClickListener(this);
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		mShowSetupWizard = mSharedPreferences.getBoolean("ShowSetupWizard",
				true);
		mShowHint = mSharedPreferences.getBoolean("ShowHint", true);

		// The wizard path skips the hint and the log on this launch; they appear on the next one.
		if (mShowSetupWizard) {
			Intent setupIntent = new Intent(this, SetupWizard.class);
			// The flag is cleared as soon as the wizard starts, not when it finishes, so the
			// wizard opens once even if it is left early.
			startActivityForResult(setupIntent, Constants.SETUP_RESULT);
			mSharedPreferences.edit().putBoolean("ShowSetupWizard", false)
					.commit();
		} else {
			if (!mShowSetupWizard && mShowHint) {
				showHint();
				mSharedPreferences.edit().putBoolean("ShowHint", false)
						.commit();
			}

			// Log Checking
			logVersion = mSharedPreferences.getInt("logVersion", 0);
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				appVersion = pInfo.versionCode;
			} catch (Exception e) {

			}

			// For example, a stored logVersion of 0 and a versionCode of 5 show the log and store
			// 5, so it reappears only after an upgrade to a higher code.
			if (appVersion > logVersion) {
				showPA(readLog());
				mSharedPreferences.edit().putInt("logVersion", appVersion)
						.commit();
			}

			Utilities.mHomeLauncherOnBoot = false;
		}
	}

	/**
	 * Plain message dialog whose OK button only dismisses it.
	 */
	private void showPA(String m) {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle("Message");
		helpBuilder.setMessage(m);
		helpBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		final AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	/**
	 * The OK button opens a market search for the companion key package through ACTION_VIEW, and
	 * Later only dismisses the dialog.
	 */
	private void showHint() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle("Thank You");
		helpBuilder.setMessage(getString(R.string.pro_message));
		helpBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String market = "market://search?q=pname:com.CaltaTo.PicturePasswordPlusKey";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(market));
						startActivity(i);
					}
				});

		helpBuilder.setNegativeButton("Later",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		final AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	/**
	 * Returns the raw resource's text with each line ending in a newline, or "None" if reading
	 * throws at any point.
	 */
	private String readLog() {
		InputStream inputStream = getResources().openRawResource(R.raw.log);

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		String s = "None";
		// Closing the reader also closes the wrapped resource stream.
		try (buffreader) {
			while ((line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			s = text.toString();
		} catch (Exception e) {

		}
		return s;
	}

	/**
	 * Returns true for the six known entries and false for any other preference, so default
	 * handling then applies.
	 */
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = true;
		if (preference.equals(pImage)) {
			Intent imageIntent = new Intent(this, Image.class);
			startActivity(imageIntent);
		} else if (preference.equals(pGestures)) {
			if (Utilities.securityCheck(false, true)) {
				Intent saveIntent = new Intent(this, SaveActivity.class);
				saveIntent.putExtra(Constants.CODE, Constants.CODE_SAVE);
				startActivity(saveIntent);
			}

		} else if (preference.equals(pTest)) {
			if (Utilities.securityCheck(true, true)) {
				Intent testIntent = new Intent(this, SaveActivity.class);
				testIntent.putExtra(Constants.CODE, Constants.CODE_TEST);
				startActivity(testIntent);
			}
		} else if (preference.equals(pStart)) {
			if (Utilities.securityCheck(true, true)) {
				Intent serviceIntent = new Intent(this, AService.class);
				startService(serviceIntent);
				Utilities.showToast(this, "Service Started", Constants.TOAST_PERSIST, true);
			}
		} else if (preference.equals(pStop)) {
			// Stopping runs without the security check that guards starting.
			Intent serviceIntent = new Intent(this, AService.class);
			stopService(serviceIntent);
			Utilities.showToast(this, "Service Stopped", Constants.TOAST_PERSIST, true);

			// Reset the Home Launcher component to its default state
			final PackageManager mPackageManager = this.getPackageManager();
			ComponentName mComponentName = new ComponentName(
					"com.CaltaTo.PicturePassword",
					"com.CaltaTo.PicturePassword.HomeLauncher");
			// DEFAULT restores the manifest's enabled state for the launcher component, and
			// DONT_KILL_APP keeps this process running.
			mPackageManager.setComponentEnabledSetting(mComponentName,
					PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
					PackageManager.DONT_KILL_APP);
		} else if (preference.equals(pPreferences)) {
			Intent preferencesIntent = new Intent(this, Preferences.class);
			startActivity(preferencesIntent);
		} else {
			handled = false;
		}
		return handled;
	}

}
