/*
 * Stand-in for the OpenIntents colour picker library, which no registry here serves. One
 * preference: its dialog, built in code, chooses a colour by hue, saturation and value and stores
 * it as an int under the preference's key.
 */
package org.openintents.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private static final int[] IDS = { R.id.colorcircle, R.id.saturation, R.id.value };
	private final float[] mHsv = new float[3];
	private View mSwatch;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (!restorePersistedValue) {
			persistInt((Integer) defaultValue);
		}
	}

	@Override
	protected View onCreateDialogView() {
		Color.colorToHSV(getPersistedInt(Color.BLACK), mHsv);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		mSwatch = new View(getContext());
		mSwatch.setBackgroundColor(Color.HSVToColor(mHsv));
		layout.addView(mSwatch, LinearLayout.LayoutParams.MATCH_PARENT, 96);
		for (int i = 0; i < 3; i++) {
			SeekBar bar = new SeekBar(getContext());
			bar.setId(IDS[i]);
			bar.setMax(i == 0 ? 360 : 100);
			bar.setProgress(Math.round(i == 0 ? mHsv[0] : mHsv[i] * 100));
			bar.setOnSeekBarChangeListener(this);
			layout.addView(bar);
		}
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (bar.getId() == R.id.colorcircle) {
			mHsv[0] = progress;
		} else {
			mHsv[bar.getId() == R.id.saturation ? 1 : 2] = progress / 100f;
		}
		mSwatch.setBackgroundColor(Color.HSVToColor(mHsv));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		int color = Color.HSVToColor(mHsv);
		if (positiveResult && callChangeListener(color)) {
			persistInt(color);
		}
	}
}
