/*
 * Shows a lock overlay on top of the device and controls how it is dismissed. onCreate loads
 * preferences into static fields. If the background photo loads, it builds a picture-drawing lock
 * view inside a system-level dialog; otherwise it shows a PIN keypad in that same dialog. Most
 * state is static and shared with Utilities, which holds the overlay views, so listeners and other
 * classes can call the static helpers once onCreate has set mContext, mWindow and mWindowManager.
 * onLockPause hides the lock and shows a thin status-bar strip, tapping that strip or the PIN
 * overlay button calls onLockResume and reopens the activity, and unlockDevice removes every
 * overlay and finishes the activity.
 */
package com.CaltaTo.PicturePassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

public class LockScreenActivity extends Activity {
    /**
     * Lifecycle marker: onLockCreate and the overlay tap handlers set it to STATUS_SECURE, and
     * unlockDevice and onDestroy set it back to STATUS_EXITED.
     */
    public static int mStatus = Constants.STATUS_EXITED;
    public static boolean mDisplayStockLockscreen;
    public static boolean mEasyWake;
    /**
     * True selects the drawing lock view in LockDialog. enablePIN clears it and only unlockDevice
     * sets it again, so after a switch to PIN every later LockDialog(true) shows the keypad until
     * the device is unlocked.
     */
    public static boolean mDrawMode = true;
    /**
     * When true, the next onResume skips onLockResume once and clears the flag; unlockDevice and
     * onDestroy also reset it.
     */
    public static boolean mAutoSuspend = false;
    public static Window mWindow;
    private static Context mContext;
    private static Activity mActivity;
    private static WindowManager mWindowManager;
    private static int mThemeColor;
    private static SharedPreferences mSharedPreferences;
    private static Button mSet, mDel;
    private static EditText mPin;
    private static Button digitButton1, digitButton2, digitButton3, digitButton4, digitButton5, digitButton6, digitButton7, digitButton8, digitButton9, digitButton0;
    /**
     * Holds the digits typed on the keypad; mPin only mirrors it, and the Set button compares
     * mPin's text, not this buffer, with the saved PIN.
     */
    private static StringBuilder mInputBuffer;
    private static boolean mNavBarMode, mHideStatusBar;
    private static final String ROOT_HELPER_INTENT = "com.CaltaTo.PicturePassword.RootHelper.INTENT";
    /**
     * Created when the class loads, so it is bound to the looper of the thread that first loads
     * LockScreenActivity.
     */
    public static final Handler mHandler = new Handler();
    /**
     * Dismisses the keyguard only when neither the stock lockscreen nor easy wake is on (with easy
     * wake, Setup has already set that flag), then hides the info panel and stops the clock
     * updates.
     */
    public static final Runnable mOnTouch = new Runnable(){
        @Override
        public void run() {
            if (!mDisplayStockLockscreen && !mEasyWake) {
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
            if (Utilities.mInfoDisplayView != null)
                Utilities.mInfoDisplayView.setVisibility(View.GONE);
            // unregisterReceiver throws if the receiver is not registered, for example when
            // onLockResume never ran or it was already removed; the catch makes repeated runs
            // harmless.
            try {
                mContext.unregisterReceiver(timeReceiver);
            } catch (Exception e) {
                //Empty Catch Block
            }
        }
    };
    /**
     * Refreshes the clock text on each ACTION_TIME_TICK, which arrives once a minute, but only
     * while onLockResume has it registered; it does nothing when the info panel, and so mTimeView,
     * was never built.
     */
    public static final BroadcastReceiver timeReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                if (Utilities.mTimeView != null)
                    Utilities.setTime();
            }
        }
    };

    /**
     * The order matters: mActivity and mWindow must be set before onLockCreate, because
     * onLockCreate can reach PIN() through enablePIN or LockDialog, and PIN() writes flags on
     * mWindow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        LockScreenActivity.mWindow = this.getWindow();
        onLockCreate();
        if (!Utilities.landscapeMode())
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Setup runs after onLockCreate because SBFilter needs mThemeColor and mWindowManager,
        // which onLockCreate sets.
        Setup();
        // Plain black content for the activity itself; unlockDevice hides it before finishing.
        Utilities.mLockActivityView = new LinearLayout(this);
        Utilities.mLockActivityView.setBackgroundColor(Color.BLACK);
        setContentView(Utilities.mLockActivityView);
        // If securityCheck(true, false) fails, the keypad replaces the lock, even when a drawing
        // lock view is already showing; PIN() reuses the open dialog and swaps its content.
        if (!Utilities.securityCheck(true, false))
            enablePIN();
    }

    /**
     * Loads preferences into static fields and shows the first lock view. mWindowManager comes
     * from Utilities.mContext, not from this activity, so Utilities.mContext must already be set.
     */
    private void onLockCreate(){
        LockScreenActivity.mContext = this;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(LockScreenActivity.mContext);
        LockScreenActivity.mWindowManager = (WindowManager)Utilities.mContext.getSystemService(Context.WINDOW_SERVICE);
        LockScreenActivity.mStatus = Constants.STATUS_SECURE;
        // Falls back to the colour rgb(57, 146, 181) when no theme colour is saved.
        LockScreenActivity.mThemeColor = LockScreenActivity.mSharedPreferences.getInt(Constants.THEME_COLOR, Color.rgb(57, 146, 181));
        LockScreenActivity.mNavBarMode = LockScreenActivity.mSharedPreferences.getBoolean(Constants.NAVBAR_MODE, false);
        LockScreenActivity.mEasyWake = mSharedPreferences.getBoolean(Constants.EASY_WAKE, true);
        LockScreenActivity.mDisplayStockLockscreen = mSharedPreferences.getBoolean(Constants.DISPLAY_STOCK_LOCKSCREEN, false);
        LockScreenActivity.mHideStatusBar = mSharedPreferences.getBoolean(Constants.HIDE_STATUS_BAR, false);
        // A null drawable means the photo could not be decoded, so the keypad is shown instead;
        // when it is not null, LockDialog calls getDrawable again to decode the background a
        // second time.
        if (getDrawable() != null)
            LockDialog(true);
        else
            enablePIN();
        // Cleared on every lock creation, whatever its earlier value.
        Utilities.mHomeLauncherOnBoot = false;

        Utilities.writeInitLog("On Lock Created");
    }

    /**
     * Decodes the stored photo and stretches it to the exact display size without keeping its
     * aspect ratio: a 1000x500 image on a 720x1280 display becomes 720x1280. A missing or
     * unreadable file makes decodeFile return null, createScaledBitmap then throws, and the catch
     * shows a toast and returns null.
     */
    private static Drawable getDrawable() {
        Display display = LockScreenActivity.mWindowManager.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        // The photo path is the app's private files directory, then "/", then PHOTO_FILE.
        String bitmapPath = new StringBuilder(mContext.getFilesDir().toString()).append("/").append(Constants.PHOTO_FILE).toString();
        Drawable mDrawable = null;
        try {
            mDrawable = new BitmapDrawable(LockScreenActivity.mContext.getResources(), (Bitmap.createScaledBitmap(BitmapFactory.decodeFile(bitmapPath), displayWidth, displayHeight, false)));
        } catch (Exception e) {
            Utilities.showToast(LockScreenActivity.mContext, "Error Loading Background Image \n Storage Unaccessible", Constants.TOAST_ERROR, true);
        }
        return mDrawable;
    }

    /**
     * Passes disableStatus as the disableNav argument of the two-argument overload, with
     * disableStat always true. It then starts the helper service in the other package with a
     * "DisableStat" extra, or, when re-enabling, sends ROOT_HELPER_INTENT first and then stops
     * that service.
     */
    private static void disableNavBar (boolean disableStatus) {
        LockScreenActivity.disableNavBar(disableStatus, true);

        if (disableStatus) {
            Intent mHelperIntent = new Intent();
            mHelperIntent.setClassName("com.CaltaTo.PicturePassword.RootHelper", "com.CaltaTo.PicturePassword.RootHelper.RHService");
            mHelperIntent.putExtra("DisableStat", true);
            LockScreenActivity.mContext.startService(mHelperIntent);
        } else {
            mContext.sendBroadcast(new Intent(ROOT_HELPER_INTENT));
            Intent mHelperIntent = new Intent();
            mHelperIntent.setClassName("com.CaltaTo.PicturePassword.RootHelper", "com.CaltaTo.PicturePassword.RootHelper.RHService");
            mContext.stopService(mHelperIntent);
        }
    }

    /**
     * Adds the hidden status-bar strip. It dismisses the keyguard when easy wake is on without the
     * stock lockscreen, or when the activity was started with the ON_BOOT extra.
     */
    private void Setup() {
        LockScreenActivity.SBFilter(true);

        if ((!mDisplayStockLockscreen && mEasyWake) || onBoot())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Navigation and status bar blocking happens only when the navbar-mode preference is on;
        // unlockDevice undoes it under the same check.
        if (LockScreenActivity.mNavBarMode)
            LockScreenActivity.disableNavBar(true);
    }

    /**
     * Clearing mDrawMode first means any later LockDialog(true) also chooses the keypad.
     */
    public static void enablePIN () {
        LockScreenActivity.mDrawMode = false;
        LockScreenActivity.PIN();
    }

    /**
     * Consumes back, call, home, power and long-pressed search by returning true without calling
     * super; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_HOME && !(keyCode == KeyEvent.KEYCODE_SEARCH && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) && keyCode != KeyEvent.KEYCODE_POWER ? super.onKeyDown(keyCode, event) : true;
    }

    /**
     * True only when the launching intent carries ON_BOOT set to true; missing extras give false.
     */
    private boolean onBoot() {
        Bundle extras = getIntent().getExtras();
        return extras != null && extras.getBoolean(Constants.ON_BOOT);
    }

    /**
     * Calls StatusBarManager.disable through reflection on the "statusbar" service. disableNav
     * true applies the mask and false passes 0, which clears it. disableStat adds one more bit to
     * the mask. Any failure, such as a missing class, a missing method or a denied call, is
     * swallowed so the lock keeps running.
     */
    private static void disableNavBar(boolean disableNav, boolean disableStat) {
        try {
            // Base mask passed to disable, without the extra bit that disableStat adds.
            int disableFlags = 0x01600000;

            if (disableStat)
                disableFlags |= 0x00010000;

            Object statusService = Utilities.mContext.getSystemService("statusbar");
            @SuppressWarnings("rawtypes")
            Class statusBarManager = Class.forName("android.app.StatusBarManager");
            @SuppressWarnings("unchecked")
            Method disable = statusBarManager.getMethod("disable", Integer.TYPE);

            if (disableNav)
                disable.invoke(statusService, disableFlags);
            else
                disable.invoke(statusService, 0);

        } catch (Exception e) {
            //Empty Catch Block
        }
    }

    /**
     * Tears down in order: it hides the black view, dismisses the dialog, removes the strip,
     * restores the bars, removes the emergency overlay and cancels notifications. These overlays
     * were added to the window manager or shown as a dialog outside the activity's content, so
     * finishing the activity alone would leave them on screen.
     */
    public static void unlockDevice() {
        if (Utilities.mLockActivityView != null)
            Utilities.mLockActivityView.setVisibility(View.GONE);

        LockScreenActivity.LockDialog(false);
        LockScreenActivity.SBFilter(false);

        if (LockScreenActivity.mNavBarMode)
            LockScreenActivity.disableNavBar(false);

        LockScreenActivity.EmergencyDial(false);
        Utilities.cancelStatusBarNotifications(LockScreenActivity.mContext);

        // Resetting these statics makes the next lock start again in draw mode with no pending
        // auto-suspend.
        mDrawMode = true;
        LockScreenActivity.mStatus = Constants.STATUS_EXITED;
        mAutoSuspend = false;
        LockScreenActivity.mActivity.finish();
        // Zero animations make the finish happen without a transition.
        LockScreenActivity.mActivity.overridePendingTransition(0, 0);

        Utilities.writeInitLog("Device Unlocked");
    }

    /**
     * SBFilter(true) builds the strip only once, because the null check turns repeated calls into
     * no-ops, and adds it to the window manager hidden; onLockPause shows it. SBFilter(false)
     * removes it, and swallows the exception when the view was never added.
     */
    public static void SBFilter(boolean SBFilterStat) {
        if (SBFilterStat) {
            if (Utilities.mSBFilterView == null) {
                Utilities.mSBFilterView = new LinearLayout(Utilities.mContext);
                Utilities.mSBFilterView.setGravity(Gravity.CENTER);
                // Uses the theme colour with alpha 200 of 255.
                Utilities.mSBFilterView.setBackgroundColor(Color.argb(200, Color.red(LockScreenActivity.mThemeColor), Color.green(LockScreenActivity.mThemeColor), Color.blue(LockScreenActivity.mThemeColor)));
                TextView mSBView = new TextView(LockScreenActivity.mContext);
                mSBView.setText("Touch To Unlock");
                Utilities.mSBFilterView.addView(mSBView);

                WindowManager.LayoutParams mSBFilterLP = new WindowManager.LayoutParams();
                // Sized to Utilities.mStatusBarHeight at the top-left with full width, so it
                // covers exactly the status bar area. As a system error window it is layered above
                // ordinary windows.
                mSBFilterLP.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                // Not focusable, so it takes touches but no key input.
                mSBFilterLP.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
                mSBFilterLP.width = WindowManager.LayoutParams.FILL_PARENT;
                mSBFilterLP.height = Utilities.mStatusBarHeight;
                mSBFilterLP.gravity = Gravity.TOP | Gravity.LEFT;
                mSBFilterLP.format = PixelFormat.TRANSPARENT;

                LockScreenActivity.mWindowManager.addView(Utilities.mSBFilterView, mSBFilterLP);
                Utilities.mSBFilterView.setVisibility(View.GONE);

                Utilities.mSBFilterView.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Acts only on finger lift: it restores the lock state, resumes the lock
                        // views, and brings the existing activity instance forward with
                        // REORDER_TO_FRONT instead of stacking a new one.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (!mDisplayStockLockscreen && !mEasyWake)
                                LockScreenActivity.mWindow.setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

                            LockScreenActivity.mStatus = Constants.STATUS_SECURE;
                            LockScreenActivity.onLockResume();
                            Intent lockscreenIntent = new Intent(LockScreenActivity.mContext, LockScreenActivity.class);
                            lockscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            LockScreenActivity.mContext.startActivity(lockscreenIntent);

                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                });
            }
        } else {
            try {
                LockScreenActivity.mWindowManager.removeView(Utilities.mSBFilterView);
            } catch (Exception e) {
                //Empty Catch Block
            }
            Utilities.mSBFilterView = null;
        }
    }

    /**
     * Creates and shows the dialog only when none exists; otherwise the call does nothing, so a
     * caller that needs new content must call setContentView on the dialog, as PIN() does.
     */
    private static void showDialog(View view) {
        if (Utilities.mLockDialog == null) {
            Utilities.mLockDialog = new Dialog(Utilities.mContext, android.R.style.Theme_Translucent_NoTitleBar);

            // Without the stock lockscreen, the dialog becomes a system error window laid out over
            // the whole screen; with it, it becomes a system alert window.
            if (!mDisplayStockLockscreen) {
                Utilities.mLockDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                Utilities.mLockDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            }
            else {
                Utilities.mLockDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            if (!mHideStatusBar)
                Utilities.mLockDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            else
                Utilities.mLockDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Not cancelable, and the key listener swallows every key, so neither back nor any
            // other key closes it.
            Utilities.mLockDialog.setCancelable(false);
            Utilities.mLockDialog.setOnKeyListener(new Dialog.OnKeyListener(){
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consume every key so the lock dialog cannot be dismissed
                    return true;
                }
            });
            Utilities.mLockDialog.setContentView(view);
            Utilities.mLockDialog.show();
        }
    }

    /**
     * LockDialog(true) builds the drawing lock view with its photo background and optional info
     * panel, shows it in the dialog, or falls back to PIN() when draw mode is off.
     * LockDialog(false) dismisses the dialog and clears both references so the next lock builds
     * fresh views.
     */
    private static void LockDialog(boolean LockStat) {
        if (LockStat) {
            if (mDrawMode) {
                // The null check means a second LockDialog(true) while a lock view exists does
                // nothing.
                if (Utilities.mLockView == null) {
                    Utilities.mLockView = new LockView(mContext);
                    Utilities.mDrawView = new LockScreenDrawView(mContext);
                    Utilities.mDrawView.setBackgroundDrawable(getDrawable());
                    Utilities.mLockView.addView(Utilities.mDrawView);

                    boolean InfoPanelState, InfoDateBatteryState;
                    // Each info option shows only when its preference is on and PlusKey.Check also
                    // passes; the date and battery line can appear only inside the panel.
                    if (mSharedPreferences.getBoolean("InfoPanel", false) && PlusKey.Check(mContext))
                        InfoPanelState = true;
                    else
                        InfoPanelState = false;

                    if (mSharedPreferences.getBoolean("InfoDateBattery", false) && PlusKey.Check(mContext))
                        InfoDateBatteryState = true;
                    else
                        InfoDateBatteryState = false;

                    if (InfoPanelState) {
                        Utilities.mInfoDisplayView = new LinearLayout(mContext);
                        Utilities.mInfoDisplayView.setOrientation(LinearLayout.VERTICAL);
                        // Positions are stored as strings, and parseInt throws on non-numeric
                        // text. posX picks the vertical edge and posY the horizontal one: posX=2,
                        // posY=1 gives BOTTOM|CENTER_HORIZONTAL. A value outside 0 to 2 adds
                        // nothing, so posX=5, posY=0 gives just LEFT.
                        int posX = Integer.parseInt(mSharedPreferences.getString(Constants.INFODISPLAY_POS_X, "0"));
                        int posY = Integer.parseInt(mSharedPreferences.getString(Constants.INFODISPLAY_POS_Y, "0"));
                        int gravityFlag = 0;

                        switch (posX) {
                            case 0:
                                gravityFlag = Gravity.TOP;
                                break;
                            case 1:
                                gravityFlag = Gravity.CENTER_VERTICAL;
                                break;
                            case 2:
                                gravityFlag = Gravity.BOTTOM;
                                break;
                            default:
                                break;
                        }

                        switch (posY) {
                            case 0:
                                gravityFlag |= Gravity.LEFT;
                                break;
                            case 1:
                                gravityFlag |= Gravity.CENTER_HORIZONTAL;
                                break;
                            case 2:
                                gravityFlag |= Gravity.RIGHT;
                                break;
                            default:
                                break;
                        }
                        Utilities.mInfoDisplayView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravityFlag));

                        Utilities.mTimeView = new TextView(mContext);
                        // setTime fills the new view now; timeReceiver keeps it current once
                        // registered.
                        Utilities.setTime();
                        Utilities.mTimeView.setTextSize(75);
                        Utilities.mTimeView.setTextColor(Color.argb(200, Color.red(LockScreenActivity.mThemeColor), Color.green(LockScreenActivity.mThemeColor), Color.blue(LockScreenActivity.mThemeColor)));
                        // The typeface is loaded once from the assets and shared by both text
                        // views.
                        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
                        Utilities.mTimeView.setTypeface(tf);
                        Utilities.mTimeView.setFocusable(false);
                        Utilities.mInfoDisplayView.addView(Utilities.mTimeView);

                        if (InfoDateBatteryState) {
                            Utilities.mDateBatteryView = new TextView(mContext);
                            Utilities.setDateBattery();
                            Utilities.mDateBatteryView.setTextSize(45);
                            Utilities.mDateBatteryView.setTextColor(Color.argb(200, Color.red(LockScreenActivity.mThemeColor), Color.green(LockScreenActivity.mThemeColor), Color.blue(LockScreenActivity.mThemeColor)));
                            Utilities.mDateBatteryView.setTypeface(tf);
                            Utilities.mDateBatteryView.setFocusable(false);
                            Utilities.mInfoDisplayView.addView(Utilities.mDateBatteryView);
                        }
                        Utilities.mLockView.addView(Utilities.mInfoDisplayView);
                    }
                    // showDialog ignores the call if a dialog already exists, so the lock view
                    // appears only when no other dialog is up.
                    LockScreenActivity.showDialog(Utilities.mLockView);
                }
            } else
                LockScreenActivity.PIN();
        }
        else {
            // dismiss throws when no dialog exists; the catch makes LockDialog(false) safe to call
            // repeatedly.
            try {
                Utilities.mLockDialog.dismiss();
            } catch (Exception e) {
                //Empty Catch Block
            }
            Utilities.mLockDialog = null;
            Utilities.mLockView = null;
        }
    }

    /**
     * EmergencyDial(true) adds a bottom-centred overlay with an emergency dial button and a PIN
     * button, only once. EmergencyDial(false) removes it and ignores the error when it is absent.
     */
    public static void EmergencyDial(boolean EmerDialStat){
        if (EmerDialStat) {
            if (Utilities.mEmergencyDial == null) {
                Utilities.mEmergencyDial = new LinearLayout(mContext);
                Button mEmergencyButton = new Button(mContext);
                mEmergencyButton.setText("Emergency Dial");
                Button mPINButton = new Button(mContext);
                mPINButton.setText("Enable PIN");
                Utilities.mEmergencyDial.addView(mEmergencyButton);
                Utilities.mEmergencyDial.addView(mPINButton);

                final WindowManager.LayoutParams mEmergencyDialLP = new WindowManager.LayoutParams();
                mEmergencyDialLP.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                mEmergencyDialLP.width = WindowManager.LayoutParams.WRAP_CONTENT;
                mEmergencyDialLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mEmergencyDialLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // Not focusable, so key events still go to the windows beneath.
                mEmergencyDialLP.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mEmergencyDialLP.format = PixelFormat.TRANSPARENT;

                mWindowManager.addView(Utilities.mEmergencyDial, mEmergencyDialLP);
                mEmergencyButton.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // ACTION_DIAL opens the dialer without placing a call. The overlay is
                            // removed right after so it does not sit over the dialer.
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LockScreenActivity.mContext.startActivity(dialIntent);
                            LockScreenActivity.EmergencyDial(false);
                            return true;
                        }

                        else {
                            return false;
                        }
                    }
                });
                mPINButton.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // onLockResume runs EmergencyDial(false), which removes the overlay
                            // holding this button. The activity is then brought forward, and
                            // enablePIN swaps the dialog content to the keypad.
                            LockScreenActivity.mStatus = Constants.STATUS_SECURE;
                            onLockResume();

                            Intent lockscreenIntent = new Intent(LockScreenActivity.mContext, LockScreenActivity.class);
                            lockscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            LockScreenActivity.mContext.startActivity(lockscreenIntent);

                            LockScreenActivity.enablePIN();
                            return true;
                        }

                        else {
                            return false;
                        }
                    }
                });

            }
        } else {
            try {
                LockScreenActivity.mWindowManager.removeView(Utilities.mEmergencyDial);
            } catch (Exception e) {
                //Empty Catch Block
            }
            Utilities.mEmergencyDial = null;
        }
    }

    /**
     * Reverses onLockPause: the dialog takes touches again, the lock view shows, the strip hides,
     * the emergency overlay is removed, and clock updates start.
     */
    public static void onLockResume(){
        if (Utilities.mLockDialog != null)
            Utilities.mLockDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (Utilities.mLockView !=null)
            Utilities.mLockView.setVisibility(View.VISIBLE);
        if (Utilities.mSBFilterView != null)
            Utilities.mSBFilterView.setVisibility(View.GONE);
        LockScreenActivity.EmergencyDial(false);
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        LockScreenActivity.mContext.registerReceiver(timeReceiver, timeFilter);
    }

    /**
     * The dialog stops taking touches and the lock view hides, so the screen underneath is usable.
     * The strip appears so that a tap on it brings the lock back.
     */
    public static void onLockPause(){
        if (Utilities.mLockDialog != null)
            Utilities.mLockDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (Utilities.mLockView !=null)
            Utilities.mLockView.setVisibility(View.GONE);
        if (Utilities.mSBFilterView != null)
            Utilities.mSBFilterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Swallows the error when the receiver was never registered or was already removed by
            // mOnTouch.
            unregisterReceiver(timeReceiver);
        } catch (Exception e) {
            //Empty Catch Block
        }
        mStatus = Constants.STATUS_EXITED;
        mAutoSuspend = false;
        Utilities.writeInitLog("Lockscreen Activity Destroyed");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips resuming once after an auto-suspend, and also while a call is active
        // (MODE_IN_CALL), so the lock stays paused during the call.
        if (!mAutoSuspend) {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (am.getMode() != AudioManager.MODE_IN_CALL)
                onLockResume();
        }
        else
            mAutoSuspend = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While the setup wizard runs, it signals the next setup step once this window is
        // attached.
        if (SetupWizard.mSetupRunning)
            this.sendBroadcast(new Intent(Constants.SETUP_NEXT_INTENT));
    }

    /**
     * Sets the window flags to show over the keyguard and dismiss it, inflates the keypad, and
     * puts it into the dialog. It creates the dialog when none exists or replaces the content of
     * the existing one; the findViewById lookups below depend on that content already being set.
     */
    private static void PIN(){
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        View mPinView = ((LayoutInflater) LockScreenActivity.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pin, null);
        mPinView.setBackgroundColor(Color.BLACK);

        if (Utilities.mLockDialog == null)
            showDialog(mPinView);
        else
            Utilities.mLockDialog.setContentView(mPinView);


        LockScreenActivity.mSet = (Button)Utilities.mLockDialog.findViewById(R.id.set);
        LockScreenActivity.mDel = (Button)Utilities.mLockDialog.findViewById(R.id.nDel);
        LockScreenActivity.digitButton1 = (Button)Utilities.mLockDialog.findViewById(R.id.n1);
        LockScreenActivity.digitButton2 = (Button)Utilities.mLockDialog.findViewById(R.id.n2);
        LockScreenActivity.digitButton3 = (Button)Utilities.mLockDialog.findViewById(R.id.n3);
        LockScreenActivity.digitButton4 = (Button)Utilities.mLockDialog.findViewById(R.id.n4);
        LockScreenActivity.digitButton5 = (Button)Utilities.mLockDialog.findViewById(R.id.n5);
        LockScreenActivity.digitButton6 = (Button)Utilities.mLockDialog.findViewById(R.id.n6);
        LockScreenActivity.digitButton7 = (Button)Utilities.mLockDialog.findViewById(R.id.n7);
        LockScreenActivity.digitButton8 = (Button)Utilities.mLockDialog.findViewById(R.id.n8);
        LockScreenActivity.digitButton9 = (Button)Utilities.mLockDialog.findViewById(R.id.n9);
        LockScreenActivity.digitButton0 = (Button)Utilities.mLockDialog.findViewById(R.id.n0);
        LockScreenActivity.mPin = (EditText)Utilities.mLockDialog.findViewById(R.id.pin);
        mPin.setHint("Default PIN is 0000");
        // A fresh buffer each time, so a re-shown keypad starts with no typed digits.
        mInputBuffer = new StringBuilder();
        mSet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Compares the field text exactly with the saved backup PIN, using "0000" when
                // none is saved. For example, "000" or "00000" is denied. On a match, unlockDevice
                // tears everything down.
                String savedPIN = mSharedPreferences.getString(Constants.BACKUP_PIN, "0000");
                if (savedPIN.equals(mPin.getText().toString())) {
                    Utilities.showToast(mContext, "Access Granted", Constants.TOAST_ACCESS_GRANTED, false);
                    unlockDevice();
                }

                else {
                    Utilities.showToast(mContext, "Access Denied", Constants.TOAST_ACCESS_DENIED, false);
                }
            }
        });
        mDel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    // On an empty buffer, deleteCharAt(-1) throws StringIndexOutOfBoundsException;
                    // the catch makes Del do nothing then.
                    mInputBuffer.deleteCharAt(mInputBuffer.length() - 1);
                    mPin.setText(mInputBuffer.toString());
                } catch (Exception e) {
                    //Empty Catch Block
                }
            }
        });
        // Each digit button appends its digit and rewrites the field, with no length limit;
        // pressing 1, 2, Del, 3 leaves "13".
        digitButton1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mInputBuffer.append("1");
                mPin.setText(mInputBuffer.toString());
            }
        });
        digitButton2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mInputBuffer.append("2");
                mPin.setText(mInputBuffer.toString());
            }
        });
        digitButton3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mInputBuffer.append("3");
                mPin.setText(mInputBuffer.toString());
            }
        });
        digitButton4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mInputBuffer.append("4");
                mPin.setText(mInputBuffer.toString());
            }
        });
        digitButton5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mInputBuffer.append("5");
                mPin.setText(mInputBuffer.toString());
            }
        });
        digitButton6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mInputBuffer.append("6");
                mPin.setText(mInputBuffer.toString());
            }
        });
        digitButton7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mInputBuffer.append("7");
                mPin.setText(mInputBuffer.toString());
            }
        });
        digitButton8.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mInputBuffer.append("8");
                mPin.setText(mInputBuffer.toString());
            }
        });
        digitButton9.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mInputBuffer.append("9");
                mPin.setText(mInputBuffer.toString());
            }
        });
        digitButton0.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mInputBuffer.append("0");
                mPin.setText(mInputBuffer.toString());
            }
        });
    }
}
