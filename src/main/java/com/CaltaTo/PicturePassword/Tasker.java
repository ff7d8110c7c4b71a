/*
 * Configuration screen for a plug-in action that starts or stops AService. When PlusKey.Check
 * passes, the user picks start or stop with the radio buttons and finish() packs that choice into
 * the result Intent. Without the key, only a message is shown and the result is canceled.
 */
package com.CaltaTo.PicturePassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.CaltaTo.PicturePassword.bundle.PluginBundleManager;

public class Tasker extends Activity implements OnClickListener {

	/* Variables To Be Accessed From Predefined Methods */
	private Button mSave;
	private Button mCancel;
	private RadioButton mStart;
	private RadioButton mStop;

	/**
	 * Set true only by choosing start or stop, so pressing save without a choice still returns
	 * RESULT_CANCELED.
	 */
	private boolean mSaveData;
	private boolean mStartService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSaveData = false;
		if (PlusKey.Check(this)) {
			setContentView(R.layout.tasker);
			mSave = (Button) findViewById(R.id.save);
			mCancel = (Button) findViewById(R.id.cancel);
			mStart = (RadioButton) findViewById(R.id.start);
			mStop = (RadioButton) findViewById(R.id.stop);
			mSave.setOnClickListener(this);
			mCancel.setOnClickListener(this);
			mStart.setOnClickListener(this);
			mStop.setOnClickListener(this);
		} else {
			// No buttons exist in this branch, so the only way out is back, which reaches finish()
			// with mSaveData false.
			LinearLayout mLayout = new LinearLayout(this);
			mLayout.setGravity(Gravity.CENTER);
			TextView mText = new TextView(this);
			mText.setText("Please Unlock Feature With Plus Key");
			mLayout.addView(mText);
			setContentView(mLayout);
		}
	}

	/* Predefined Methods */
	@Override
	public void finish() {
		// Save, cancel and back all end here, so the result is decided from the last radio choice.
		if (!mSaveData) {
			setResult(RESULT_CANCELED);
		} else {
			final Intent resultIntent = new Intent();
			final Bundle resultBundle = new Bundle();
			resultBundle.putBoolean(PluginBundleManager.BUNDLE_EXTRA_START_SERVICE, mStartService);
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);
			// Readable summary of the choice, stored next to the bundle in the result.
			final String blurb = mStartService ? "Start Service" : "Stop Service";
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);
			setResult(RESULT_OK, resultIntent);
		}
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save:
			finish();
			break;
		case R.id.start:
			mSaveData = true;
			mStartService = true;
			// The other radio button is unchecked here so that only one choice shows on screen.
			mStop.setChecked(false);
			break;
		case R.id.stop:
			mSaveData = true;
			mStartService = false;
			mStart.setChecked(false);
			break;
		case R.id.cancel:
			// Clearing the flag makes finish() return RESULT_CANCELED even after a start or stop
			// choice.
			mSaveData = false;
			finish();
			break;
		}
	}
}
