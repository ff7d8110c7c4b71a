/*
 * Reacts to screen, phone-call, alarm and camera-button broadcasts by starting, pausing or
 * resuming the lockscreen activity. Screen-off launches LockScreenActivity at once or, with a lock
 * delay, from a timer. Screen-on cancels that timer and, while the lockscreen is active, refreshes
 * its window flag, date, battery and clock receiver. Calls, alarms and camera presses act through
 * LockScreenActivity's static methods and flags.
 */
package com.CaltaTo.PicturePassword;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceReceiver extends BroadcastReceiver {
	
    private static final String ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";
    /**
     * The pending delayed launch and the keyguard lock it holds both live on this receiver
     * instance, so screen-on can cancel only a timer that this same instance started.
     */
    private Timer mTimer;
    private KeyguardLock mKeyguardLock;
    private Context mContext;
    
	public void onReceive(Context context, Intent intent) {
		Utilities.writeInitLog("On Receive");
		mContext = context;
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        	Utilities.writeInitLog("Screen Off");
            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int lockDelay = -1;
        	// The delay is read only when PlusKey.Check passes. It is stored as a string of
        	// seconds, and -1 means launch now.
        	if (PlusKey.Check(context)) lockDelay = Integer.parseInt(mSharedPreferences.getString("LockDelay", "-1"));
            if (lockDelay == -1) {
            	Utilities.writeInitLog("Receiver Launch Lockscreen");
            	Intent lockscreenIntent = new Intent(context, LockScreenActivity.class);
            	// NEW_TASK is needed to start an activity from a receiver's context.
            	lockscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	context.startActivity(lockscreenIntent);
            } else delayedLaunch(lockDelay);            
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        	Utilities.writeInitLog("Screen On");
        	if (LockScreenActivity.mStatus != Constants.STATUS_EXITED) {
        		if (!LockScreenActivity.mDisplayStockLockscreen && !LockScreenActivity.mEasyWake) {
            		try {
                		LockScreenActivity.mWindow.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                                   WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            		} catch (Exception e) {}
        		}
            	Utilities.setDateBattery();
            	IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            	// ACTION_TIME_TICK reaches only receivers registered in code, so the lockscreen's
            	// clock receiver is registered here.
            	context.registerReceiver(LockScreenActivity.timeReceiver, timeFilter);
        	}
            // Turning the screen on before the delay ends drops the pending launch.
            if (mTimer != null) mTimer.cancel();
            mTimer = null;
        }
        
        // This chain is separate from the screen checks, and each action matches at most one
        // branch. A ringing call pauses the lockscreen and marks the pause as automatic; going
        // idle clears the mark and resumes unless the lockscreen has exited.
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
        	if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                LockScreenActivity.mAutoSuspend = true;
        		LockScreenActivity.onLockPause();
        	} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                LockScreenActivity.mAutoSuspend = false;
                if (LockScreenActivity.mStatus != Constants.STATUS_EXITED) LockScreenActivity.onLockResume();
        	} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                LockScreenActivity.mAutoSuspend = false;
        	}        		
        } else if (intent.getAction().equals(ALARM_ALERT_ACTION)) {
        	LockScreenActivity.onLockPause();
        } else if (intent.getAction().equals(Intent.ACTION_CAMERA_BUTTON)) {
        	KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        	if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) LockScreenActivity.onLockPause();
        }
	}
	
    private void delayedLaunch(int delay) {
    	// A launch that is already pending is left alone, so repeated screen-offs do not stack
    	// timers.
    	if (mTimer == null) {
    		KeyguardManager km = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
    		if (mKeyguardLock == null) {
	    		// The system keyguard is disabled for the delay and re-enabled when the timer
	    		// fires.
	    		mKeyguardLock = km.newKeyguardLock(getClass().toString());
	    		mKeyguardLock.disableKeyguard();
    		}
    		mTimer = new Timer();
    		// The delay is in seconds: a LockDelay of "5" schedules the launch 5000 ms later.
    		mTimer.schedule(new TimerTask() {
				public void run() {
					if (mKeyguardLock != null) {
						mKeyguardLock.reenableKeyguard();
						mKeyguardLock = null;
					}
					Utilities.writeInitLog("Receiver Launch Lockscreen Delayed");
					Intent lockscreenIntent = new Intent(mContext, LockScreenActivity.class);
					lockscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(lockscreenIntent);
					// Runs on the timer's thread; clearing mTimer lets the next screen-off
					// schedule a new launch.
					if (mTimer != null) mTimer.cancel();
					mTimer = null;
				}
    		}, delay * 1000);
    	}
    }
}
