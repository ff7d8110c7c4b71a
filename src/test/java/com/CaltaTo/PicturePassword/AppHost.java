package com.CaltaTo.PicturePassword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Plays the device and the other apps for the tests; resets the app's static lock state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	protected Application app;

	@Before
	public void resetDevice() {
		app = RuntimeEnvironment.getApplication();
		Utilities.mLockDialog = null;
		Utilities.mLockView = null;
		Utilities.mSBFilterView = null;
		Utilities.mEmergencyDial = null;
		Utilities.mInfoDisplayView = null;
		Utilities.mTimeView = null;
		Utilities.mDateBatteryView = null;
		Utilities.mHomeLauncherOnBoot = true;
		LockScreenActivity.mStatus = -1;
		LockScreenActivity.mDrawMode = true;
		LockScreenActivity.mAutoSuspend = false;
		SetupWizard.mSetupRunning = false;
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Main as the launcher starts it, without the setup wizard that a first launch asks for. */
	protected Main main() {
		Main main = Robolectric.buildActivity(Main.class).create().get();
		nextStarted();
		return main;
	}

	protected Intent nextService() {
		return shadowOf(app).getNextStartedService();
	}

	/** Text of the last toast the app showed (Utilities.showToast pads it with spaces). */
	protected String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : text(toast);
	}

	/** Texts of the toasts shown since the last ShadowToast.reset(); a reused Toast shows its last text. */
	protected List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(app).getShownToasts()) {
			texts.add(text(toast));
		}
		return texts;
	}

	private static String text(Toast toast) {
		return ((TextView) toast.getView().findViewById(R.id.toastTextView)).getText().toString().trim();
	}

	/** Installs the Plus key package signed like the app: only a test's own call does this. */
	protected void installPlusKey() throws Exception {
		Signature signature = new Signature("0123abcd");
		PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES);
		own.signatures = new Signature[] { signature };
		shadowOf(app.getPackageManager()).installPackage(own);
		PackageInfo key = new PackageInfo();
		key.packageName = "com.CaltaTo.PicturePasswordPlusKey";
		key.signatures = new Signature[] { signature };
		shadowOf(app.getPackageManager()).installPackage(key);
	}

	protected void writePhoto() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		FileOutputStream out = app.openFileOutput(Constants.PHOTO_FILE, 0);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Sets the gesture types and writes Gesture{i}.data as SaveDrawView does. */
	protected void saveGestures(String[] types, float[]... data) throws Exception {
		prefs().edit().putString("FirstGesture", types[0]).putString("SecondGesture", types[1])
				.putString("ThirdGesture", types[2]).putString("BackupPin", "1234").commit();
		for (int i = 0; i < data.length; i++) {
			DataOutputStream out = new DataOutputStream(app.openFileOutput("Gesture" + i + ".data", 0));
			out.writeInt(data[i].length);
			for (float f : data[i]) {
				out.writeFloat(f);
			}
			out.close();
		}
	}

	/** A finger touching down at the first point, moving through the others, lifting at the last. */
	protected void stroke(View view, float... xy) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, xy[i], xy[i + 1], 0));
		}
	}

	protected void tap(View view, float x, float y) {
		stroke(view, x, y, x, y);
	}

	/** A closed stroke around (cx, cy) with radii rx and ry: a circle when they are equal. */
	protected void circle(View view, float cx, float cy, float rx, float ry) {
		float[] xy = new float[2 * 25];
		for (int i = 0; i < 25; i++) {
			double a = 2 * Math.PI * i / 24;
			xy[2 * i] = cx + (float) (rx * Math.cos(a));
			xy[2 * i + 1] = cy + (float) (ry * Math.sin(a));
		}
		stroke(view, xy);
	}

	/** The texts a person sees on the view, in order. */
	protected static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.isShown() && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	protected static List<String> shownTexts(Activity activity) {
		return shownTexts(activity.getWindow().getDecorView());
	}
}
