/*
 * Lock screen container that sees every touch before its children do. Each press posts the lock
 * activity's touch callback. A long press, when the suspend preference is on, pauses the lock and
 * opens emergency dialling.
 */
package com.CaltaTo.PicturePassword;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class LockView extends FrameLayout {

	boolean mLongPress;

	public LockView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Read once at construction, and on by default.
		mLongPress = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(Constants.LONGPRESS_SUSPEND, true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Because onDown returns false, presses are not intercepted and still reach the child
		// views.
		return gestureDetector.onTouchEvent(event);
	}

	final GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// The callback is posted through the activity's handler, so it runs on that
					// handler's thread, not on this new one.
					Thread t = new Thread() {
						public void run() {
							LockScreenActivity.mHandler
									.post(LockScreenActivity.mOnTouch);
						}
					};
					t.start();
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					if (mLongPress) {
						LockScreenActivity.mStatus = Constants.STATUS_PAUSE;
						LockScreenActivity.onLockPause();
						LockScreenActivity.EmergencyDial(true);
					}
				}
			});
}
