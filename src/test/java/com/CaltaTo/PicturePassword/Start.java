package com.CaltaTo.PicturePassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host as Android does: the launcher activity is resolved from the
 * manifest, started, and what its screen shows is printed, then the screen it opens.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Start extends AppHost {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int i = 0; i < 2 && intent != null; i++) {
			Activity activity = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
			idle();
			System.out.println("== " + intent.getComponent().getShortClassName() + " shows " + shownTexts(activity));
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				System.out.println("   dialog " + shownTexts(dialog.getWindow().getDecorView()));
			}
			intent = nextStarted();
		}
	}
}
