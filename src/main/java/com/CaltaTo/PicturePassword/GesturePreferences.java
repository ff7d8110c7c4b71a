/*
 * Lets the user choose up to three gestures, each None, Point, Line or Circle, in three spinners,
 * and stores each choice lowercased under FIRST_GESTURE, SECOND_GESTURE and THIRD_GESTURE.
 * Selections are restored from those keys. Every selection change runs processSpinners, which
 * keeps the slots in order: a later slot is disabled and forced to "none" while the slot before it
 * is None. Without the Plus key, the first listener rebuilds the second spinner's list without the
 * first choice, and the second listener rebuilds the third's list without both earlier choices, so
 * no gesture type repeats.
 */
package com.CaltaTo.PicturePassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class GesturePreferences extends Activity {

	private SharedPreferences mSharedPreferences;
	private Context mContext;

	private Spinner mFirstGesture;
	private Spinner mSecondGesture;
	private Spinner mThirdGesture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.gesturepreferences);

		// With the Plus key, textView0 is hidden and the listeners below skip rebuilding their
		// lists, so gestures may repeat.
		if (PlusKey.Check(this)) {
			TextView textView0 = (TextView) findViewById(R.id.textView0);
			textView0.setVisibility(View.GONE);
		}

		// Removes any Gesture0.data to Gesture2.data files from private storage each time the
		// screen opens; a failure on one file does not stop the others.
		try {
			deleteFile("Gesture0.data");
		} catch (Exception e) {
		}
		try {
			deleteFile("Gesture1.data");
		} catch (Exception e) {
		}
		try {
			deleteFile("Gesture2.data");
		} catch (Exception e) {
		}

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		mFirstGesture = (Spinner) findViewById(R.id.firstGesture);
		mSecondGesture = (Spinner) findViewById(R.id.secondGesture);
		mThirdGesture = (Spinner) findViewById(R.id.thirdGesture);
		// The adapters must be in place before savedPosition runs, because it searches the
		// spinner's current items.
		addItemstoSpinners();
		mFirstGesture.setSelection(savedPosition(mFirstGesture, Constants.FIRST_GESTURE));
		mSecondGesture.setSelection(savedPosition(mSecondGesture, Constants.SECOND_GESTURE));
		mThirdGesture.setSelection(savedPosition(mThirdGesture, Constants.THIRD_GESTURE));

		mFirstGesture.setOnItemSelectedListener(new OnFirstGestureSelectedListener());
		mSecondGesture.setOnItemSelectedListener(new OnSecondGestureSelectedListener());
		mThirdGesture.setOnItemSelectedListener(new OnThirdGestureSelectedListener());

		processSpinners();
	}

	private void addItemstoSpinners() {

		ArrayList<String> gesturesList = new ArrayList<String>();
		gesturesList.add("None");
		gesturesList.add("Point");
		gesturesList.add("Line");
		gesturesList.add("Circle");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				gesturesList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFirstGesture.setAdapter(dataAdapter);
		mSecondGesture.setAdapter(dataAdapter);
		mThirdGesture.setAdapter(dataAdapter);

	}

	/** Position of the saved gesture of key in the spinner's list, or 0 ("None") when it isn't offered. */
	private int savedPosition(Spinner spinner, String key) {
		String saved = mSharedPreferences.getString(key, Constants.GESTURE_NONE);
		for (int i = 0; i < spinner.getCount(); i++) {
			// A stored "line" matches the label "Line" at index 2 after lowercasing; a value
			// absent from a filtered list yields 0.
			if (spinner.getItemAtPosition(i).toString().toLowerCase().equals(saved)) {
				return i;
			}
		}
		return 0;
	}

	private void processSpinners() {

		// Secondary/Tertiary Gestures
		if (String.valueOf(mFirstGesture.getSelectedItem()).equals("None")) {
			// Clearing the first slot also resets and disables both later ones and writes "none"
			// for them.
			mSecondGesture.setSelection(0);
			mThirdGesture.setSelection(0);
			mSecondGesture.setEnabled(false);
			mThirdGesture.setEnabled(false);
			mSharedPreferences.edit().putString(Constants.SECOND_GESTURE, Constants.GESTURE_NONE).commit();
			mSharedPreferences.edit().putString(Constants.THIRD_GESTURE, Constants.GESTURE_NONE).commit();
		} else {
			mSecondGesture.setEnabled(true);
		}
		// Only an enabled second spinner decides the third, since a disabled one was already reset
		// together with the third above.
		if (mSecondGesture.isEnabled()) {
			if (String.valueOf(mSecondGesture.getSelectedItem()).equals("None")) {
				mThirdGesture.setSelection(0);
				mThirdGesture.setEnabled(false);
				mSharedPreferences.edit().putString(Constants.THIRD_GESTURE, Constants.GESTURE_NONE).commit();
			} else {
				mThirdGesture.setEnabled(true);
			}
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// During setup, sends SETUP_NEXT_INTENT once this screen's window is attached.
		if (SetupWizard.mSetupRunning) {
			sendBroadcast(new Intent(Constants.SETUP_NEXT_INTENT));
		}
	}

	private final class OnFirstGestureSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Stores the label lowercased so it matches GESTURE_NONE and the comparison in
			// savedPosition.
			mSharedPreferences.edit().putString(Constants.FIRST_GESTURE,
					parent.getItemAtPosition(pos).toString().toLowerCase()).commit();

			processSpinners();

			if (!PlusKey.Check(mContext)) {
				ArrayList<String> gesturesList = new ArrayList<String>();
				gesturesList.add("None");
				gesturesList.add("Point");
				gesturesList.add("Line");
				gesturesList.add("Circle");

				if (!String.valueOf(mFirstGesture.getSelectedItem()).equals("None")) {
					// remove(Object) drops the matching label; for example, a first choice of
					// "Line" leaves None, Point and Circle for the second spinner.
					gesturesList.remove(String.valueOf(mFirstGesture.getSelectedItem()));
				}

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, gesturesList);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSecondGesture.setAdapter(dataAdapter);
				// Restores the saved second gesture within the new list; if it equals the first
				// choice it is no longer listed, so the selection falls to None.
				mSecondGesture.setSelection(savedPosition(mSecondGesture, Constants.SECOND_GESTURE));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private final class OnSecondGestureSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			mSharedPreferences.edit().putString(Constants.SECOND_GESTURE,
					parent.getItemAtPosition(pos).toString().toLowerCase()).commit();

			processSpinners();

			if (!PlusKey.Check(mContext)) {
				ArrayList<String> gesturesList = new ArrayList<String>();
				gesturesList.add("None");
				gesturesList.add("Point");
				gesturesList.add("Line");
				gesturesList.add("Circle");

				if (!String.valueOf(mFirstGesture.getSelectedItem()).equals("None")) {
					gesturesList.remove(String.valueOf(mFirstGesture.getSelectedItem()));
				}
				// Both earlier choices are removed; for example, Point then Circle leaves None and
				// Line for the third spinner.
				if (!String.valueOf(mSecondGesture.getSelectedItem()).equals("None")) {
					gesturesList.remove(String.valueOf(mSecondGesture.getSelectedItem()));
				}

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
						android.R.layout.simple_spinner_item, gesturesList);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mThirdGesture.setAdapter(dataAdapter);
				mThirdGesture.setSelection(savedPosition(mThirdGesture, Constants.THIRD_GESTURE));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private final class OnThirdGestureSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			mSharedPreferences.edit().putString(Constants.THIRD_GESTURE,
					parent.getItemAtPosition(pos).toString().toLowerCase()).commit();
			// Only processSpinners runs here, since no slot follows the third.
			processSpinners();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
