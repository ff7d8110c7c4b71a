/*
 * Full-screen activity that stretches the stored background photo to the display and draws either
 * a SaveDrawView or a TestDrawView over it. The mode comes from the CODE extra and is held in a
 * static flag. A static reference to the newest instance lets exit() finish it from other classes.
 * While the setup wizard runs, attaching the window broadcasts the next-step intent.
 */
package com.CaltaTo.PicturePassword;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class SaveActivity extends Activity {

    /**
     * Static, so the mode lasts across instances. An intent with no extras, or with an unmatched
     * CODE, reuses the last mode, which starts as save.
     */
    private static boolean mSave = true;
    private static Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view is chosen, so mSave is current when it is read below.
        handleIntent(getIntent());
        mActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the status bar visible even though the title bar is removed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (!Utilities.landscapeMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Display display = getWindowManager().getDefaultDisplay();
        final int displayWidth = display.getWidth();
        final int displayHeight = display.getHeight();
        Drawable mDrawable;
        final String backgroundPath = getFilesDir().toString() + "/"
        + Constants.PHOTO_FILE;
        try {
            // Scaling to the exact display size ignores the aspect ratio. If decodeFile cannot
            // read the file it returns null, createScaledBitmap then throws, and the catch shows
            // an error and closes the activity.
            mDrawable = new BitmapDrawable(getResources(),
                    Bitmap.createScaledBitmap(BitmapFactory.decodeFile(backgroundPath), displayWidth,
                            displayHeight, false));
            if (mDrawable == null) {
                return;
            }
        } catch (Exception e) {
            Utilities.showToast(SaveActivity.this,
                    "Error Loading Background Image \n Storage Unaccessible", Constants.TOAST_ERROR, true);
            finish();
            return;
        }
        if (mSave) {
            SaveDrawView mDrawView = new SaveDrawView(this);
            mDrawView.setBackgroundDrawable(mDrawable);
            mDrawView.requestFocus();
            setContentView(mDrawView);
        } else {
            TestDrawView mDrawView = new TestDrawView(this);
            mDrawView.setBackgroundDrawable(mDrawable);
            mDrawView.requestFocus();
            setContentView(mDrawView);
        }
    }

    private void handleIntent(Intent intent) {
        Bundle startIntent = intent.getExtras();
        if (startIntent != null) {
            if (Constants.CODE_SAVE.equals(startIntent.getString(Constants.CODE))) {
                mSave = true;
            } else if (Constants.CODE_TEST.equals(startIntent.getString(Constants.CODE))) {
                mSave = false;
            }
        }
    }

    /**
     * Finishes whichever instance ran onCreate last, so it must not be called before one has been
     * created.
     */
    public static void exit() {
        mActivity.finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (SetupWizard.mSetupRunning) {
            sendBroadcast(new Intent(Constants.SETUP_NEXT_INTENT));
        }
    }
}
