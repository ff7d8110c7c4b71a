/*
 * Drives the whole lock flow. Main starts AService, whose ServiceReceiver reacts to screen, phone,
 * alarm and camera broadcasts by starting or pausing LockScreenActivity. The lock screen accepts
 * the saved gestures or the backup PIN. Tests observe the flow through the static views in
 * Utilities, LockScreenActivity.mStatus and mAutoSuspend, and through notification 7, whose ticker
 * text carries notices such as "Access Denied". Helpers build the saved state first and then
 * dispatch touches, taps and strokes onto the current Utilities.mLockView.
 */
package com.CaltaTo.PicturePassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager.KeyguardLock;
import android.app.NotificationManager;
import android.app.Service;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication.Wrapper;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.util.ReflectionHelpers;

public class LockTest extends AppHost {

	/**
	 * Indexed by digit value, so enterPin maps the character '4' through c - '0' = 4 to R.id.n4.
	 */
	private static final int[] DIGITS = { R.id.n0, R.id.n1, R.id.n2, R.id.n3, R.id.n4, R.id.n5, R.id.n6, R.id.n7,
			R.id.n8, R.id.n9 };

	/** Photo, a point and a line saved, PIN 1234; hints off so the last notice stays readable. */
	private void gesturesSaved() throws Exception {
		writePhoto();
		// Gesture0 holds the point (100, 100) and Gesture1 the line from (50, 300) to (250, 300).
		// A tap at (100, 100) followed by that stroke therefore unlocks.
		saveGestures(new String[] { "point", "line", "none" }, new float[] { 100, 100 },
				new float[] { 50, 300, 250, 300 });
		// Hint toasts would otherwise replace the ticker text that notice() reads.
		prefs().edit().putBoolean("HintToasts", false).commit();
	}

	private ActivityController<LockScreenActivity> lock() {
		// Idling after setup runs the work posted to the main looper, such as showing the lock
		// dialog, before the test touches any views.
		ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
		idle();
		return controller;
	}

	private CharSequence notice() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the ticker of notification id 7, where denials show up as "Access Denied".
		return shadowOf(manager).getNotification(7).tickerText;
	}

	private boolean pinShown() {
		// The PIN pad is recognised by the lock dialog containing the set button.
		return Utilities.mLockDialog.findViewById(R.id.set) != null;
	}

	private void enterPin(String pin) {
		for (char c : pin.toCharArray()) {
			Utilities.mLockDialog.findViewById(DIGITS[c - '0']).performClick();
		}
		// The set button submits the digits entered so far.
		Utilities.mLockDialog.findViewById(R.id.set).performClick();
	}

	/**
	 * Being unlocked means the dialog and the filter view are released, the status is back to -1
	 * and the activity is finishing.
	 */
	private void assertUnlocked(LockScreenActivity activity) {
		assertNull(Utilities.mLockDialog);
		assertNull(Utilities.mSBFilterView);
		assertEquals(-1, LockScreenActivity.mStatus);
		assertTrue(activity.isFinishing());
	}

	private Service startService() throws Exception {
		gesturesSaved();
		Main main = main();
		// Starts the service through Main's mainStart entry, then builds the intent Main sent into
		// a real service and runs onStartCommand with flags 0 and start id 1.
		main.onPreferenceClick(main.findPreference("mainStart"));
		return Robolectric.buildService(AService.class, nextService()).create().startCommand(0, 1).get();
	}

	private Wrapper serviceReceiver() {
		// Finds the ServiceReceiver that the service registered; returns null if none is
		// registered.
		for (Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof ServiceReceiver) {
				return wrapper;
			}
		}
		return null;
	}

	private void sendBattery(int level) {
		// A sticky broadcast lets later receivers for ACTION_BATTERY_CHANGED read this level, for
		// example 42.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
	}

	private void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// A single event at (10, 10) with the down time equal to the event time; a DOWN left
		// unanswered becomes a long press once the looper advances.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void serviceStartsInForegroundListensAndStops() throws Exception {
		Service service = startService();
		// The foreground notification uses the icon48 drawable.
		assertEquals(R.drawable.icon48, shadowOf(service).getLastForegroundNotification().icon);
		IntentFilter filter = serviceReceiver().intentFilter;
		assertTrue(filter.hasAction(Intent.ACTION_SCREEN_OFF) && filter.hasAction(Intent.ACTION_CAMERA_BUTTON)
				&& filter.hasAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

		ComponentName homeLauncher = new ComponentName(app, HomeLauncher.class);
		app.getPackageManager().setComponentEnabledSetting(homeLauncher,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		Main main = main();
		main.onPreferenceClick(main.findPreference("mainStop"));
		assertEquals(AService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("Service Stopped", lastToast());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
				app.getPackageManager().getComponentEnabledSetting(homeLauncher));
	}

	@Test
	public void screenOffLocksAtOnceAndScreenOnListensForTheTime() throws Exception {
		startService();
		// Without the Plus key, a LockDelay of 5 is not waited for: screen off starts the lock
		// screen at once.
		prefs().edit().putString("LockDelay", "5").commit();
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Intent lock = nextStarted();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());

		Robolectric.buildActivity(LockScreenActivity.class, lock).setup();
		sendBattery(42);
		// Gives the screen-on handler a date and battery view to fill.
		Utilities.mDateBatteryView = new TextView(app);
		// Counted before screen on, so the assertion checks for exactly one added time-tick
		// registration.
		int timeTicks = timeTickReceivers();
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// The date text ends with three spaces and the sticky level, here 42 giving "   42%".
		assertTrue(Utilities.mDateBatteryView.getText().toString().endsWith("   42%"));
		assertEquals(timeTicks + 1, timeTickReceivers());
	}

	private int timeTickReceivers() {
		int count = 0;
		for (Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			// The match is by identity with the static timeReceiver, and only registrations whose
			// filter holds ACTION_TIME_TICK count.
			if (wrapper.broadcastReceiver == LockScreenActivity.timeReceiver
					&& wrapper.intentFilter.hasAction(Intent.ACTION_TIME_TICK)) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void lockDelayWithThePlusKeyDisablesKeyguardMeanwhile() throws Exception {
		installPlusKey();
		startService();
		prefs().edit().putString("LockDelay", "1").commit();
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// With the key, a delay of 1 means nothing starts at once, and meanwhile the receiver's
		// keyguard lock is disabled.
		assertNull(nextStarted());
		KeyguardLock keyguardLock = ReflectionHelpers.getField(serviceReceiver().broadcastReceiver, "mKeyguardLock");
		assertFalse(shadowOf(keyguardLock).isEnabled());
		Intent lock = null;
		// Waits in real time for the delayed start, at most 50 tries of 100 ms, which is 5 s. If
		// the start never arrives, lock stays null and the next line fails.
		for (int i = 0; i < 50 && lock == null; i++) {
			Thread.sleep(100);
			lock = nextStarted();
		}
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		// The keyguard is enabled again once the lock screen has been started.
		assertTrue(shadowOf(keyguardLock).isEnabled());
	}

	@Test
	public void savedGesturesUnlockAndWrongOnesAreDenied() throws Exception {
		gesturesSaved();
		LockScreenActivity activity = lock().get();
		View lockView = Utilities.mLockView;
		assertTrue(Utilities.mLockDialog.isShowing());
		assertTrue(((ViewGroup) lockView).getChildAt(0) instanceof LockScreenDrawView);
		// The tap lands 100 px below the saved point (100, 100), so the attempt is denied even
		// though the line matches, and the status stays 1.
		tap(lockView, 100, 200);
		stroke(lockView, 50, 300, 250, 300);
		assertEquals("Access Denied", notice());
		assertEquals(1, LockScreenActivity.mStatus);
		tap(lockView, 100, 100);
		stroke(lockView, 50, 300, 250, 300);
		assertUnlocked(activity);
		// Unlocking also clears the earlier denial notification.
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().isEmpty());
	}

	@Test
	public void missingSavedGestureIsDenied() throws Exception {
		gesturesSaved();
		// Without Gesture1.data, the otherwise correct tap and stroke are still denied.
		app.deleteFile("Gesture1.data");
		lock();
		tap(Utilities.mLockView, 100, 100);
		stroke(Utilities.mLockView, 50, 300, 250, 300);
		assertEquals("Access Denied", notice());
	}

	@Test
	public void retryTimeoutDenialsBringThePinPad() throws Exception {
		gesturesSaved();
		// With RetryTimeout 2, two denials bring up the PIN pad. Both attempts are wrong: the tap
		// at (300, 10) misses the point and the stroke is reversed.
		prefs().edit().putString("RetryTimeout", "2").commit();
		lock();
		View lockView = Utilities.mLockView;
		for (int i = 0; i < 2; i++) {
			assertFalse(pinShown());
			tap(lockView, 300, 10);
			stroke(lockView, 250, 300, 50, 300);
		}
		assertTrue(pinShown());
	}

	@Test
	public void withoutPhotoOrGesturesThePinPadShowsAtOnce() throws Exception {
		gesturesSaved();
		// With both gesture files gone, the PIN pad shows immediately. resetDevice then clears the
		// static state so the second half, which has no photo, starts fresh and also shows the
		// pad.
		app.deleteFile("Gesture0.data");
		app.deleteFile("Gesture1.data");
		lock();
		assertTrue(pinShown());
		Utilities.mLockDialog.dismiss();
		resetDevice();
		gesturesSaved();
		app.deleteFile(Constants.PHOTO_FILE);
		lock();
		assertTrue(pinShown());
	}

	@Test
	public void backupPinUnlocksAndWrongPinIsDenied() throws Exception {
		gesturesSaved();
		// Without the photo the lock opens straight on the PIN pad.
		app.deleteFile(Constants.PHOTO_FILE);
		LockScreenActivity activity = lock().get();
		// The wrong digits stay entered after the denial: nDel turns 1235 into 123, and entering 4
		// makes 1234, the saved PIN.
		enterPin("1235");
		assertEquals("Access Denied", notice());
		assertEquals(1, LockScreenActivity.mStatus);
		Utilities.mLockDialog.findViewById(R.id.nDel).performClick();
		enterPin("4");
		assertUnlocked(activity);
	}

	@Test
	public void phoneAlarmAndCameraPauseAndIdleResumes() throws Exception {
		startService();
		lock();
		// Ringing hides the lock view, shows the filter view and sets mAutoSuspend. Off-hook
		// clears mAutoSuspend but keeps the lock hidden, and idle brings the lock view back.
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				TelephonyManager.EXTRA_STATE_RINGING));
		assertEquals(View.GONE, Utilities.mLockView.getVisibility());
		assertEquals(View.VISIBLE, Utilities.mSBFilterView.getVisibility());
		assertTrue(LockScreenActivity.mAutoSuspend);
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				TelephonyManager.EXTRA_STATE_OFFHOOK));
		assertFalse(LockScreenActivity.mAutoSuspend);
		assertEquals(View.GONE, Utilities.mLockView.getVisibility());
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				TelephonyManager.EXTRA_STATE_IDLE));
		assertEquals(View.VISIBLE, Utilities.mLockView.getVisibility());
		assertEquals(View.GONE, Utilities.mSBFilterView.getVisibility());

		// The alarm broadcast hides the lock. onLockResume restores it, so the camera-button check
		// starts from a visible lock.
		broadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
		assertEquals(View.GONE, Utilities.mLockView.getVisibility());
		LockScreenActivity.onLockResume();
		broadcast(new Intent(Intent.ACTION_CAMERA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
		assertEquals(View.GONE, Utilities.mLockView.getVisibility());
	}

	@Test
	public void longPressPausesWithEmergencyDialAndPinAndFilterBarResumes() throws Exception {
		gesturesSaved();
		lock();
		touch(Utilities.mLockView, MotionEvent.ACTION_DOWN);
		// Advancing the looper 1 s with no UP turns the touch into a long press. The status
		// becomes 0, the lock view is hidden and an overlay offers two entries.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, LockScreenActivity.mStatus);
		assertEquals(View.GONE, Utilities.mLockView.getVisibility());
		ViewGroup overlay = Utilities.mEmergencyDial;
		assertEquals("[Emergency Dial, Enable PIN]", shownTexts(overlay).toString());
		// An UP on the first entry starts the dial action and removes the overlay, which leaves
		// mEmergencyDial null.
		touch(overlay.getChildAt(0), MotionEvent.ACTION_UP);
		assertEquals("android.intent.action.DIAL", nextStarted().getAction());
		assertNull(Utilities.mEmergencyDial);

		// An UP on the filter view resumes the lock: the status returns to 1, the lock view is
		// visible and LockScreenActivity is started again.
		touch(Utilities.mSBFilterView, MotionEvent.ACTION_UP);
		assertEquals(1, LockScreenActivity.mStatus);
		assertEquals(View.VISIBLE, Utilities.mLockView.getVisibility());
		assertEquals(LockScreenActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Pausing again and opening the overlay directly lets the second entry, Enable PIN, bring
		// up the PIN pad.
		LockScreenActivity.onLockPause();
		LockScreenActivity.EmergencyDial(true);
		touch(Utilities.mEmergencyDial.getChildAt(1), MotionEvent.ACTION_UP);
		assertTrue(pinShown());
	}

	@Test
	public void infoPanelShowsTimeDateAndBatteryWithThePlusKey() throws Exception {
		installPlusKey();
		gesturesSaved();
		sendBattery(42);
		// The info panel needs the Plus key. With 24-hour time the time text starts with
		// HOUR_OF_DAY followed by " : ".
		prefs().edit().putBoolean("InfoPanel", true).putBoolean("InfoDateBattery", true)
				.putBoolean("24HourTime", true).commit();
		lock();
		Calendar now = Calendar.getInstance();
		assertTrue(Utilities.mTimeView.getText().toString()
				.startsWith(now.get(Calendar.HOUR_OF_DAY) + " : "));
		assertTrue(Utilities.mDateBatteryView.getText().toString()
				.endsWith(" " + now.get(Calendar.DAY_OF_MONTH) + "   42%"));
		// Blanking the text first shows that the time-tick receiver writes the time again.
		Utilities.mTimeView.setText("");
		broadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertTrue(Utilities.mTimeView.getText().toString().contains(" : "));
	}

	@Test
	public void navBarModeDisablesBarsAndStartsTheHelperUntilUnlock() throws Exception {
		gesturesSaved();
		app.deleteFile(Constants.PHOTO_FILE);
		prefs().edit().putBoolean("NavBarMode", true).commit();
		StatusBarManager statusBar = (StatusBarManager) app.getSystemService("statusbar");
		LockScreenActivity activity = lock().get();
		// Locking sets this disable mask on the status bar, which unlocking clears back to 0.
		assertEquals(0x01610000, ((ShadowStatusBarManager) Shadow.extract(statusBar)).getDisableFlags());
		Intent helper = nextService();
		// NavBar mode starts the RootHelper service with DisableStat set to true.
		assertEquals("com.CaltaTo.PicturePassword.RootHelper.RHService", helper.getComponent().getClassName());
		assertTrue(helper.getBooleanExtra("DisableStat", false));
		enterPin("1234");
		assertUnlocked(activity);
		assertEquals(0, ((ShadowStatusBarManager) Shadow.extract(statusBar)).getDisableFlags());
		// After unlock, the last broadcast carries the RootHelper INTENT action and the helper
		// service is stopped.
		assertEquals("com.CaltaTo.PicturePassword.RootHelper.INTENT",
				shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		assertEquals("com.CaltaTo.PicturePassword.RootHelper.RHService",
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
