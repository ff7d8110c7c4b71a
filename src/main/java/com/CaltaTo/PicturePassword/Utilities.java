/*
 * Shared helpers for the lock screen app, kept as static state on the Application subclass.
 * onCreate stores the application context and a status bar height; securityCheck and
 * setDateBattery depend on that context being set first. showToast gives feedback either as a
 * themed toast, which it reuses or replaces depending on the previous message level, or as a
 * single status bar notification. It also caches the default preferences that setTime later reads.
 * setTime and setDateBattery write into whichever clock and date views were assigned, and skip a
 * view that is null.
 */
package com.CaltaTo.PicturePassword;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Calendar;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")

public class Utilities extends Application {
	
	
	public static TextView mTimeView;
	public static TextView mDateBatteryView;
	public static LockScreenDrawView mDrawView;
	public static LockView mLockView;
	public static Dialog mLockDialog;
	/**
	 * Application context assigned in onCreate; securityCheck and setDateBattery call through it
	 * without a null check.
	 */
	public static Context mContext;
	private static TextView mToastTextView;
	private static View mToastView;
	/**
	 * Cached by showToast and read by setTime, so setTime needs at least one earlier showToast
	 * call.
	 */
	private static SharedPreferences mSharedPreferences;
	public static int mStatusBarHeight;
	public static LinearLayout mLockActivityView;
	public static LinearLayout mInfoDisplayView;
	public static LinearLayout mEmergencyDial;
	public static LinearLayout mSBFilterView;
	private static Toast mToast;
	private static Notification mNotification;
	public static boolean mHomeLauncherOnBoot = true;
	
	public void onCreate() {
		// Crash reporting is started before anything else, so failures later in onCreate are also
		// reported.
		ACRA.init(this);
		super.onCreate();
		Utilities.mContext = this;
		// 25 dp converted to pixels and rounded up, for example density 1.5 gives 37.5, which
		// becomes 38.
		Utilities.mStatusBarHeight = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
		
	}
	
	/**
	 * Level of the last toast shown; it decides whether the next toast reuses mToast or builds a
	 * new one.
	 */
	private static int prevMessageLevel = 0;
	public static void showToast(Context context, String text, int level, boolean toast)	{
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean enableAccessDenied = Utilities.mSharedPreferences.getBoolean(Constants.ACCESS_DENIED_TOASTS, true);
		boolean enableHint = Utilities.mSharedPreferences.getBoolean(Constants.HINT_TOASTS, true);
		
		
		if (toast) {
			// Inflate the layout for the toast
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Utilities.mToastView = inflater.inflate(R.layout.toast, null);
			// The stored theme colour is applied with alpha 200, so the toast background is partly
			// see-through.
			int mThemeColor = mSharedPreferences.getInt(Constants.THEME_COLOR,Color.rgb(57, 146, 181));
			Utilities.mToastView.setBackgroundColor(Color.argb(200, Color.red(mThemeColor), Color.green(mThemeColor), Color.blue(mThemeColor)));
			Utilities.mToastTextView = (TextView) Utilities.mToastView.findViewById(R.id.toastTextView);
			Utilities.mToastTextView.setGravity(Gravity.CENTER);
			Utilities.mToastTextView.setText("   " + text + "   ");
			
			try {
				// Error toasts always get a fresh Toast object, so an error is never folded into a
				// toast that is already showing.
				if (level == Constants.TOAST_ERROR) {
					mToast = new Toast(context);
					mToast.setView(mToastView);
					mToast.setGravity(Gravity.BOTTOM, 0, 25);
					mToast.show();
				} else if (level == Constants.TOAST_ACCESS_DENIED && enableAccessDenied) {
					if ((prevMessageLevel == Constants.TOAST_ERROR) || (mToast == null)) {
						mToast = new Toast(context);
					}
					mToast.setView(mToastView);
					mToast.setGravity(Gravity.BOTTOM, 0, 25);
					mToast.show();
				} else if (level == Constants.TOAST_ACCESS_GRANTED || level == Constants.TOAST_PERSIST) {
					if ((prevMessageLevel == Constants.TOAST_ERROR) || (prevMessageLevel == Constants.TOAST_PERSIST)|| (mToast == null)) {
						mToast = new Toast(context);
					}
					mToast.setView(mToastView);
					mToast.setGravity(Gravity.BOTTOM, 0, 25);
					mToast.show();
				} else if (level == Constants.TOAST_HINTS) {
					// A run of hints shares one toast, and the first hint after any other level
					// starts a new one.
					if ((mToast == null) || (prevMessageLevel != Constants.TOAST_HINTS)) {
						mToast = new Toast(context);
					}
					mToast.setView(mToastView);
					mToast.setGravity(Gravity.BOTTOM, 0, 25);
					mToast.show();
				}
				// Set even when no branch above matched, such as a disabled access-denied level,
				// but skipped when showing throws, because the catch swallows the exception.
				prevMessageLevel = level;
			} catch (Exception e) {}
		} else {
			// In notification mode only access-denied, hint and persist levels post anything, and
			// the first two obey their preferences.
			if ((level == Constants.TOAST_ACCESS_DENIED && enableAccessDenied) || (level == Constants.TOAST_HINTS && enableHint) || level == Constants.TOAST_PERSIST) {
				Intent notificationIntent = new Intent("");
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				// One Notification object is built once and then only its ticker text and time
				// change; reposting with the same id updates that single entry.
				if (Utilities.mNotification == null) {
					Utilities.mNotification = new Notification(R.drawable.icon48, text, System.currentTimeMillis());
					Utilities.mNotification.setLatestEventInfo(context, text, "", pendingIntent);
				} else {
					Utilities.mNotification.tickerText = text;
					Utilities.mNotification.when = System.currentTimeMillis();
				}
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(7, Utilities.mNotification);
			}
		}
	}
	
	public static void cancelStatusBarNotifications(Context context)	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
	
	public static void vibrate(Context context)	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean enableHaptic = sharedPreferences.getBoolean(Constants.HAPTIC_FEEDBACK, true);
		if (enableHaptic){
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// A short 75 ms pulse, sent only when haptic feedback is enabled, which is the
			// default.
			vibrator.vibrate(75);
		}
	}
	
	public static void writeInitLog(String message){
		Log.i("PicturePassword", message);
	}
	
	public static boolean landscapeMode()	{
		// True only when the system screen size class is XLARGE, whatever the current orientation.
		if ((Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static void setTime()	{
		Calendar cal;
		String realMin;
		String realHour;
		cal = Calendar.getInstance();
		realMin = Integer.toString(cal.get(Calendar.MINUTE));
		if (mSharedPreferences.getBoolean(Constants.TWENTYFOUR_HOUR_TIME, false)) {
			realHour =Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		} else {
			// In 12-hour mode HOUR is 0 at noon and midnight, which is shown as 12.
			realHour = Integer.toString(cal.get(Calendar.HOUR));
			if(realHour.equals("0")){
				realHour = "12";
			}
		}
		
		
		// Minutes are padded to two digits and hours are not, so 9:05 reads "9 : 05".
		if (realMin.length() == 1) {
			realMin = "0"+realMin;
		}
		
		if (Utilities.mTimeView != null) {
			Utilities.mTimeView.setText(realHour + " : " + realMin);
		}
	}
	
	public static void setDateBattery()	{
		Calendar cal;
		String realMonth = "";
		
		cal = Calendar.getInstance();
		
		// Calendar months count from zero, so adding one maps January (0) to case 1, "Jan".
		switch (cal.get(Calendar.MONTH)+1) {
			case 1:{
				realMonth = "Jan";
				break;
			}
			case 2:{
				realMonth = "Feb";
				break;
			}
			case 3:{
				realMonth = "Mar";
				break;
			}
			case 4:{
				realMonth = "Apr";
				break;
			}
			case 5:{
				realMonth = "May";
				break;
			}
			case 6:{
				realMonth = "Jun";
				break;
			}
			case 7:{
				realMonth = "Jul";
				break;
			}
			case 8:{
				realMonth = "Aug";
				break;
			}
			case 9:{
				realMonth = "Sep";
				break;
			}
			case 10:{
				realMonth = "Oct";
				break;
			}
			case 11:{
				realMonth = "Nov";
				break;
			}
			case 12:{
				realMonth = "Dec";
				break;
			}
		}

		// With a null receiver, registerReceiver returns the sticky battery broadcast without
		// registering anything, and a missing level extra falls back to -1.
		Intent batteryIntent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		
		if (Utilities.mDateBatteryView != null) {
			// Produces text such as "Mar 7   84%".
			Utilities.mDateBatteryView.setText(realMonth + " " + Integer.toString(cal.get(Calendar.DAY_OF_MONTH)) + "   " + Integer.toString(batteryLevel) + "%");
		}
	}
	
	/**
	 * Returns true only if at least one gesture is enabled and, when dataExistsCheck is set, also
	 * has recorded data. When differentPINCheck is set and the backup PIN reads "0000", stored or
	 * by default, it opens PIN setup and returns false without checking gestures.
	 */
	public static boolean securityCheck(boolean dataExistsCheck, boolean differentPINCheck){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean checksPassed = false;
		if (differentPINCheck && mSharedPreferences.getString(Constants.BACKUP_PIN, "0000").equals("0000")){
			Intent intent = new Intent(mContext, SetupPIN.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			showToast(mContext, "Please setup PIN", Constants.TOAST_PERSIST, true);
		} else	{
			// A gesture counts as enabled when its preference differs from GESTURE_NONE.
			boolean firstOn = !(mSharedPreferences.getString(Constants.FIRST_GESTURE, Constants.GESTURE_NONE).equals(Constants.GESTURE_NONE));
			boolean secondOn = !(mSharedPreferences.getString(Constants.SECOND_GESTURE, Constants.GESTURE_NONE).equals(Constants.GESTURE_NONE));
			boolean ThirdOn = !(mSharedPreferences.getString(Constants.THIRD_GESTURE, Constants.GESTURE_NONE).equals(Constants.GESTURE_NONE));
			if (dataExistsCheck == true) {
				if (firstOn) {
					int size = 0;
					try{
						// The first int in each gesture file is read as its size; a missing or
						// unreadable file leaves size at 0 and disables that gesture, just like an
						// empty one.
						FileInputStream fis = mContext.openFileInput("Gesture0.data");
				        DataInputStream in = new DataInputStream(fis);
				        size = in.readInt();
				        in.close();
					} catch (Exception e)	{}
					if (size == 0) {
						firstOn = false;
					}
				}
				if (secondOn) {
					int size = 0;
					try{
						FileInputStream fis = mContext.openFileInput("Gesture1.data");
				        DataInputStream in = new DataInputStream(fis);
				        size = in.readInt();
				        in.close();
					} catch (Exception e)	{}
					if (size == 0) {
						secondOn = false;
					}
				}
				if (ThirdOn) {
					int size = 0;
					try{
						FileInputStream fis = mContext.openFileInput("Gesture2.data");
				        DataInputStream in = new DataInputStream(fis);
				        size = in.readInt();
				        in.close();
					} catch (Exception e)	{}
					if (size == 0) {
						ThirdOn = false;
					}
				}
			}
			
			// The error toast and the true result are mutually exclusive: exactly one of them
			// happens on this path.
			if (!firstOn && !secondOn && !ThirdOn) {
				showToast(mContext, "At Least One Gesture Needs To Be Enabled And Set", Constants.TOAST_ERROR, true);
			}
			
			if (firstOn || secondOn || ThirdOn){
				checksPassed = true;
			}
		}
		return checksPassed;
	}
}
