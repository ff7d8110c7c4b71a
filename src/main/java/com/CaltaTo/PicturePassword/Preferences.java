/*
 * Settings screen that loads its items from XML, shows the three stored gestures as one summary
 * and locks some options unless PlusKey.Check passes. Without the key, lock delay, theme color and
 * info panel are forced to fixed values and disabled, and the PlusKey item opens a store search.
 * Toggling nav bar mode starts Root with request code 1, and onActivityResult keeps or reverts the
 * checkbox.
 */
package com.CaltaTo.PicturePassword;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Preferences extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	/**
	 * pNavBarMode is set at the end of onCreate and is used to identify change events and the
	 * result in onActivityResult.
	 */
	private Preference pKey, pNavBarMode;
	private SharedPreferences mSharedPreferences;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		refreshCurrentlyEnabledGestures();
		// Each value is written with its own commit before the items are disabled, so the stored
		// settings match the disabled items.
		if (PlusKey.Check(this) == false) {
			mSharedPreferences.edit().putString("LockDelay", "-1").commit();
			mSharedPreferences.edit()
					.putInt("ThemeColor", Color.rgb(57, 146, 181)).commit();
			mSharedPreferences.edit().putBoolean("InfoPanel", false).commit();
			Preference pLockDelay = findPreference("LockDelay");
			Preference pColor = findPreference("ThemeColor");
			Preference pInfo = findPreference("InfoPanel");
			pLockDelay.setEnabled(false);
			pColor.setEnabled(false);
			pInfo.setEnabled(false);
			pKey = (Preference) findPreference("PlusKey");
			pKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Opened with ACTION_VIEW, so whichever app handles this scheme shows the
					// search.
					String url = "market://search?q=pname:com.CaltaTo.PicturePasswordPlusKey";
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}
			});
		} else {
			pKey = (Preference) findPreference("PlusKey");
			pKey.setTitle("Plus Key Unlocked");
			pKey.setSummary("Thank you for purchasing the Plus Key");
			pKey.setEnabled(false);
		}
		pNavBarMode = findPreference(Constants.NAVBAR_MODE);
		pNavBarMode.setOnPreferenceChangeListener(this);
	}

	/**
	 * Summary reads first, second and third gesture joined by " - ", with GESTURE_NONE filling any
	 * slot not yet stored.
	 */
	private void refreshCurrentlyEnabledGestures() {
		Preference pCurrentGestures = findPreference("CurrentlyEnabledGestures");
		String firstGesture = mSharedPreferences.getString(
				Constants.FIRST_GESTURE, Constants.GESTURE_NONE);
		String secondGesture = mSharedPreferences.getString(
				Constants.SECOND_GESTURE, Constants.GESTURE_NONE);
		String thirdGesture = mSharedPreferences.getString(
				Constants.THIRD_GESTURE, Constants.GESTURE_NONE);
		pCurrentGestures.setSummary(capitalize(firstGesture) + " - "
				+ capitalize(secondGesture) + " - " + capitalize(thirdGesture));
	}

	/**
	 * Uppercases only the first character, for example "abc" becomes "Abc"; text must be
	 * non-empty, since substring(0, 1) fails on "".
	 */
	private String capitalize(String text) {
		return Character.toString(
				Character.toUpperCase(text.substring(0, 1)
						.charAt(0)))
				+ text.substring(1, text.length());
	}

	@Override
	public boolean onPreferenceChange(Preference p, Object newValue) {
		boolean leaveNewValue = true;
		if (p.equals(pNavBarMode)) {
			// Both branches start Root the same way and differ only in the Install extra, which
			// carries the new checkbox state.
			if ((Boolean) newValue) {
				Intent navbarIntent = new Intent(Preferences.this, Root.class);
				navbarIntent.putExtra("Install", true);
				startActivityForResult(navbarIntent, 1);
			} else {
				Intent navbarIntent = new Intent(Preferences.this, Root.class);
				navbarIntent.putExtra("Install", false);
				startActivityForResult(navbarIntent, 1);
			}
		} else {
			leaveNewValue = false;
		}
		return leaveNewValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Any result other than RESULT_OK, including a cancel, disables the toggle and takes
			// back the change that was not applied.
			if (resultCode == RESULT_OK) {
				pNavBarMode.setEnabled(true);
			} else {
				pNavBarMode.setEnabled(false);
				((CheckBoxPreference) pNavBarMode).setChecked(!((CheckBoxPreference) pNavBarMode).isChecked());
			}
			break;
		}
	}

	@Override
	public void onResume() {
		// Gestures may be changed on another screen while this one is paused, so the summary is
		// rebuilt on each return.
		super.onResume();
		refreshCurrentlyEnabledGestures();
	}
}
