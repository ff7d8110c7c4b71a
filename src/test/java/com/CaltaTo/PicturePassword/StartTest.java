/*
 * Robolectric tests of the launcher activity Main and of Root. A first launch starts SetupWizard
 * for a result and clears ShowSetupWizard, showing no dialogs. A later launch shows a hint and the
 * change log, records logVersion 1 and makes Main the click listener of all six entries. A launch
 * after that shows neither dialog.
 */
package com.CaltaTo.PicturePassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppHost {

	@Test
	public void firstLaunchAsksForTheSetupWizard() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		// The wizard is started for a result, so it is read from the for-result queue rather than
		// through nextStarted.
		Intent wizard = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SetupWizard.class.getName(), wizard.getComponent().getClassName());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertFalse(prefs().getBoolean("ShowSetupWizard", true));
	}

	@Test
	public void laterLaunchShowsTheHintOnceTheChangeLogAndTheSixEntries() {
		prefs().edit().putBoolean("ShowSetupWizard", false).commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Dialog 0 is the "Thank You" hint and dialog 1 the change log titled "Message"; the
		// change log text begins with "Version 1".
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		AlertDialog hint = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Thank You", shadowOf(hint).getTitle());
		assertEquals(app.getString(R.string.pro_message), shadowOf(hint).getMessage());
		AlertDialog log = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
		assertEquals("Message", shadowOf(log).getTitle());
		assertTrue(shadowOf(log).getMessage().toString().startsWith("Version 1\n"));
		for (String key : new String[] { "mainImage", "mainGestures", "mainTest", "mainStart", "mainStop",
				"mainPreferences" }) {
			assertTrue(key, main.findPreference(key).getOnPreferenceClickListener() == main);
		}
		assertEquals(1, prefs().getInt("logVersion", 0));

		// Resetting the shadow's dialog list first means the empty check below sees only what the
		// second launch showed.
		ShadowDialog.reset();
		Robolectric.buildActivity(Main.class).setup();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	/**
	 * With Install true, only the install button is enabled. Root access fails here, so pressing
	 * it toasts the failure, sets RESULT_CANCELED and finishes Root.
	 */
	@Test
	public void rootRefusedGivesToastAndCanceled() {
		Root root = Robolectric.buildActivity(Root.class, new Intent(app, Root.class).putExtra("Install", true))
				.setup().get();
		assertTrue(root.findViewById(R.id.install).isEnabled());
		assertFalse(root.findViewById(R.id.uninstall).isEnabled());
		root.findViewById(R.id.install).performClick();
		assertEquals("Root Access Failed", lastToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(root).getResultCode());
		assertTrue(root.isFinishing());
	}
}
