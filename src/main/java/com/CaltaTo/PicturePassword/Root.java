/*
 * Shows two buttons and lets the launching intent's Install extra choose which one is active. A
 * click runs the matching pm enable or pm disable command through su and waits for it. The exit
 * status then decides the activity's result before it finishes.
 */
package com.CaltaTo.PicturePassword;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * Asks the device's root shell to enable or disable the RootHelper package that NavBar mode
 * starts. Answers RESULT_OK only when the shell command exits with 0.
 */
public class Root extends Activity implements OnClickListener {

	private static final String ROOT_HELPER_PACKAGE = "com.CaltaTo.PicturePassword.RootHelper";
	Button mInstall, mUninstall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root);
		// A missing extra counts as true, so by default only the Install button can be pressed.
		boolean install = getIntent().getBooleanExtra("Install", true);
		mInstall = (Button) findViewById(R.id.install);
		mUninstall = (Button) findViewById(R.id.uninstall);
		mInstall.setOnClickListener(this);
		mUninstall.setOnClickListener(this);
		mInstall.setEnabled(install);
		mUninstall.setEnabled(!install);
	}

	@Override
	public void onClick(View v) {
		String command = (v.getId() == R.id.install ? "pm enable " : "pm disable ") + ROOT_HELPER_PACKAGE;
		// Stays -1 when exec or waitFor throws, so any exception lands in the failure branch with
		// a toast and RESULT_CANCELED.
		int exitStatus = -1;
		try {
			// waitFor blocks the calling UI thread until the su process exits.
			exitStatus = Runtime.getRuntime().exec(new String[] { "su", "-c", command }).waitFor();
		} catch (Exception e) {
		}
		if (exitStatus == 0) {
			setResult(RESULT_OK);
		} else {
			Utilities.showToast(this, "Root Access Failed", Constants.TOAST_ERROR, true);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
