/*
 * Steps the user through setup on a ViewFlipper of pages. On the first four pages, Next opens
 * another activity for that page's task instead of flipping. Those activities move the wizard on
 * by broadcasting SETUP_NEXT_INTENT, which navReceiver turns into showNext. Previous flips back,
 * or closes the wizard on the first page.
 */
package com.CaltaTo.PicturePassword;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ViewFlipper;

public class SetupWizard extends Activity implements OnClickListener {

	private ViewFlipper mViewFlipper;
	private Button mNext, mPrevious, mService, mPIN;
    /**
     * Static so other classes can tell whether the wizard is open; it is true from onCreate until
     * onDestroy.
     */
    public static boolean mSetupRunning = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSetupRunning = true;
		setContentView(R.layout.setupwizard);
		mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        mNext = (Button) findViewById(R.id.next);
        mPrevious = (Button) findViewById(R.id.previous);
        mService = (Button) findViewById(R.id.service);
        mPIN = (Button) findViewById(R.id.pin);
        mNext.setOnClickListener(this);
        mPrevious.setOnClickListener(this);
        mService.setOnClickListener(this);
        mPIN.setOnClickListener(this);	
        IntentFilter navFilter = new IntentFilter(Constants.SETUP_NEXT_INTENT);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(navReceiver, navFilter);
    }
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.next:
	        // Page 0 opens gesture preferences. Page 1 opens image selection only if
	        // Utilities.securityCheck(false, false) passes.
	        if (mViewFlipper.getDisplayedChild() == 0) {
	    		Utilities.showToast(this, "Press Back When Finished", Constants.TOAST_PERSIST, true);
	    		Intent gestureIntent = new Intent(this, GesturePreferences.class);
	            startActivity(gestureIntent);
	        } else if (mViewFlipper.getDisplayedChild() == 1) {
	        	if (Utilities.securityCheck(false, false)) {
	        		Utilities.showToast(this, "Please Select Background Image For Lockscreen", Constants.TOAST_PERSIST, true);
	        		Intent imageIntent = new Intent(this, Image.class);
		            startActivity(imageIntent);
	        	}
	        } else if (mViewFlipper.getDisplayedChild() == 2) {
	    		Utilities.showToast(this, "Press Back When Finished", Constants.TOAST_PERSIST, true);
	    		Intent saveIntent = new Intent(this, SaveActivity.class);
	    		saveIntent.putExtra(Constants.CODE, Constants.CODE_SAVE);
	            startActivity(saveIntent);
	            // Next stays disabled after the save step until the PIN button is pressed.
	            mNext.setEnabled(false);
	        } else if (mViewFlipper.getDisplayedChild() == 3) {
	    		Intent testIntent = new Intent(this, SaveActivity.class);
	    		testIntent.putExtra(Constants.CODE, Constants.CODE_TEST);
	            startActivity(testIntent);
	        } else if (mViewFlipper.getDisplayedChild() == 4) finish();
	        else {
	        	// Reached only for pages past 4, which flip forward with right-to-left animations.
	        	mViewFlipper.setInAnimation(this, R.anim.in_from_right);
	            mViewFlipper.setOutAnimation(this, R.anim.out_to_left);
            mViewFlipper.showNext();
	        }
            break;
        case R.id.previous:
            if (mViewFlipper.getDisplayedChild() == 0) finish();
            else {
            	mViewFlipper.setInAnimation(this, R.anim.in_from_left);
                mViewFlipper.setOutAnimation(this, R.anim.out_to_right);
            	mViewFlipper.showPrevious();
            }
            break;
        case R.id.service:
        	Intent serviceIntent = new Intent(this, AService.class);
        	startService(serviceIntent);
    		Utilities.showToast(this, "Service Started", Constants.TOAST_PERSIST, true);
    		break;
        case R.id.pin:
        	Intent pinIntent = new Intent(this, SetupPIN.class);
        	startActivity(pinIntent);
    		// Re-enables the Next button that the save step disabled.
    		mNext.setEnabled(true);
    		break;
		}
    }
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		mSetupRunning = false;
        unregisterReceiver(navReceiver);		
	}
	
	private final BroadcastReceiver navReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
		    // Flips without setting animations, so whichever animations were set last are used.
		    if (intent.getAction().equals(Constants.SETUP_NEXT_INTENT)) mViewFlipper.showNext();
		}
	};
}
