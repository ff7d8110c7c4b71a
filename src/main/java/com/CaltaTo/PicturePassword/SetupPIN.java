/*
 * Lets the user set a backup PIN by typing it on the system number keyboard, with the layout's own
 * digit keypad hidden. The Set button saves the entry to shared preferences and closes the screen.
 */
package com.CaltaTo.PicturePassword;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

public class SetupPIN extends Activity implements OnClickListener {
	
	Button mSet, mDel;
	Button digitButton1, digitButton2, digitButton3;
	Button digitButton4, digitButton5, digitButton6;
	Button digitButton7, digitButton8, digitButton9, digitButton0;
	EditText mPin;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin);
		mSet = (Button) findViewById(R.id.set);
		mDel = (Button) findViewById(R.id.nDel);
        digitButton1 = (Button) findViewById(R.id.n1);
        digitButton2 = (Button) findViewById(R.id.n2);
        digitButton3 = (Button) findViewById(R.id.n3);
        digitButton4 = (Button) findViewById(R.id.n4);
        digitButton5 = (Button) findViewById(R.id.n5);
        digitButton6 = (Button) findViewById(R.id.n6);
        digitButton7 = (Button) findViewById(R.id.n7);
        digitButton8 = (Button) findViewById(R.id.n8);
        digitButton9 = (Button) findViewById(R.id.n9);
        digitButton0 = (Button) findViewById(R.id.n0);
        mPin = (EditText) findViewById(R.id.pin);
        // The number input type brings up the numeric soft keyboard in place of the hidden
        // on-screen buttons.
        mPin.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPin.setHint("0000 Is Not Allowed");
		// Only the Set button gets this listener, so onClick does not check the view id.
		mSet.setOnClickListener(this);
		mDel.setVisibility(View.GONE);
        digitButton1.setVisibility(View.GONE);
        digitButton2.setVisibility(View.GONE);
        digitButton3.setVisibility(View.GONE);
        digitButton4.setVisibility(View.GONE);
        digitButton5.setVisibility(View.GONE);
        digitButton6.setVisibility(View.GONE);
        digitButton7.setVisibility(View.GONE);
        digitButton8.setVisibility(View.GONE);
        digitButton9.setVisibility(View.GONE);
        digitButton0.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the exact text 0000 is refused; any other entry, including an empty one, is stored.
		if (mPin.getText().toString().equals("0000")) Utilities.showToast(this, "0000 Is Not Allowed", Constants.TOAST_PERSIST, true);
		else {
		    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		    // commit writes synchronously, so the PIN is stored before finish closes the activity.
		    mSharedPreferences.edit().putString(Constants.BACKUP_PIN, mPin.getText().toString()).commit();
			finish();
		}
	}
}
