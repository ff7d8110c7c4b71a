/*
 * Tests the settings screens and their gating by the Plus key, the Root round trip for NavBar
 * mode, and the plug-in path. Preferences entries are clicked through the same performClick call
 * the list uses, and without the key the gated values are reset and their entries disabled. A
 * colour picked for the theme reaches the toasts that Main shows. Tasker answers its host with a
 * bundle holding one START boolean, and FIRE broadcasts carrying such a bundle start or stop
 * AService only with the key and a well-formed bundle.
 */
package com.CaltaTo.PicturePassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class SettingsTest extends AppHost {

	/**
	 * START is the only key a valid bundle may hold; BUNDLE and FIRE are the host's extra and
	 * action names.
	 */
	private static final String START = "com.CaltaTo.PicturePassword.Tasker.START_SERVICE";
	private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	private static final String FIRE = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";

	/** A tap on the entry, as the settings list does it. */
	private void click(Preferences screen, String key) {
		// Calls the hidden performClick(PreferenceScreen) by reflection, so click listeners and
		// attached intents run as they would on a tap.
		ReflectionHelpers.callInstanceMethod(screen.findPreference(key), "performClick",
				ClassParameter.from(PreferenceScreen.class, screen.getPreferenceScreen()));
	}

	private Preferences settings() {
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	private void fire(Bundle bundle) {
		broadcast(new Intent(FIRE).putExtra(BUNDLE, bundle));
	}

	/**
	 * A bundle holding just the START boolean, the shape the receiver accepts.
	 */
	private Bundle choice(boolean start) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(START, start);
		return bundle;
	}

	@Test
	public void settingsHoldEveryEntryAndLockPlusOptionsWithoutKey() {
		// These are set before the screen opens so the test can show that the key-gated values
		// (LockDelay, ThemeColor, InfoPanel) are reset when there is no key.
		prefs().edit().putString("FirstGesture", "point").putString("SecondGesture", "line")
				.putString("LockDelay", "30").putInt("ThemeColor", Color.RED).putBoolean("InfoPanel", true).commit();
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
		Preferences screen = controller.get();
		for (String key : new String[] { "NavBarMode", "InfoDateBattery", "24HourTime", "DisplayDrawnGestures",
				"DisplayStartPointIndicator", "HapticFeedback", "HintToasts", "AccessDeniedToasts", "HideStatusBar",
				"EasyWake", "DisplayStockLockscreen", "LongPressSuspend", "ForegroundService" }) {
			assertNotNull(key, screen.findPreference(key));
		}
		// Each pair gives the expected default of the list. parseInt on the second entry value
		// fails the test if that value is not numeric.
		String[][] lists = { { "RetryTimeout", "10" }, { "LinearValidationErrorTolerance", "75" },
				{ "CirclePosValidationErrorTolerance", "60" }, { "CircleRadiusValidationErrorTolerance", "35" },
				{ "InfoPanelPosX", "0" }, { "InfoPanelPosY", "0" } };
		for (String[] list : lists) {
			assertEquals(list[0], list[1], ((ListPreference) screen.findPreference(list[0])).getValue());
			Integer.parseInt(((ListPreference) screen.findPreference(list[0])).getEntryValues()[1].toString());
		}
		// The summary joins the three gesture types with capitals, and an unset third type reads
		// as None.
		assertEquals("Point - Line - None", screen.findPreference("CurrentlyEnabledGestures").getSummary());

		// Without the key, LockDelay is forced to -1, the theme colour goes back to rgb(57, 146,
		// 181) and InfoPanel becomes false, and all three entries are disabled.
		assertEquals("-1", prefs().getString("LockDelay", null));
		assertEquals(Color.rgb(57, 146, 181), prefs().getInt("ThemeColor", 0));
		assertFalse(prefs().getBoolean("InfoPanel", true));
		assertFalse(screen.findPreference("LockDelay").isEnabled());
		assertFalse(screen.findPreference("ThemeColor").isEnabled());
		assertFalse(screen.findPreference("InfoPanel").isEnabled());
		click(screen, "PlusKey");
		// The PlusKey entry opens a market search for the key package.
		assertEquals("market://search?q=pname:com.CaltaTo.PicturePasswordPlusKey", nextStarted().getDataString());

		click(screen, "CurrentlyEnabledGestures");
		assertEquals(GesturePreferences.class.getName(), nextStarted().getComponent().getClassName());
		click(screen, "BackupPin");
		assertEquals(SetupPIN.class.getName(), nextStarted().getComponent().getClassName());
		// Pausing and resuming shows that the summary is rebuilt on resume from the current
		// preferences.
		controller.pause();
		prefs().edit().putString("ThirdGesture", "circle").commit();
		controller.resume();
		assertEquals("Point - Line - Circle", screen.findPreference("CurrentlyEnabledGestures").getSummary());
	}

	@Test
	public void plusKeyKeepsOptionsUnlocked() throws Exception {
		installPlusKey();
		prefs().edit().putString("LockDelay", "30").commit();
		Preferences screen = settings();
		assertEquals("Plus Key Unlocked", screen.findPreference("PlusKey").getTitle());
		assertTrue(screen.findPreference("LockDelay").isEnabled());
		// With the key, the stored delay of 30 is kept and the entry stays enabled.
		assertEquals("30", prefs().getString("LockDelay", null));
	}

	@Test
	public void themeColourChoiceColoursTheNextToast() throws Exception {
		installPlusKey();
		Main main = main();
		main.onPreferenceClick(main.findPreference("mainPreferences"));
		click(Robolectric.buildActivity(Preferences.class, nextStarted()).setup().get(), "ThemeColor");
		// The picker's three bars, set to 120, 100 and 100, make the colour that the positive
		// button saves as Color.GREEN.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(org.openintents.colorpicker.R.id.colorcircle)).setProgress(120);
		((SeekBar) dialog.findViewById(org.openintents.colorpicker.R.id.saturation)).setProgress(100);
		((SeekBar) dialog.findViewById(org.openintents.colorpicker.R.id.value)).setProgress(100);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the picked colour reach the preferences before the check.
		idle();
		assertEquals(Color.GREEN, prefs().getInt("ThemeColor", 0));
		main.onPreferenceClick(main.findPreference("mainTest"));
		// The test toast takes the theme colour with alpha 200, so green becomes argb(200, 0, 255,
		// 0).
		assertEquals(Color.argb(200, 0, 255, 0),
				((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
	}

	@Test
	public void navBarToggleRunsRootAndKeepsOrDisablesTheEntry() {
		Preferences screen = settings();
		click(screen, "NavBarMode");
		// With NavBar mode off, the click starts Root for a result with Install true, and
		// RESULT_OK keeps the entry enabled.
		IntentForResult root = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Root.class.getName(), root.intent.getComponent().getClassName());
		assertTrue(root.intent.getBooleanExtra("Install", false));
		shadowOf(screen).receiveResult(root.intent, Activity.RESULT_OK, null);
		assertTrue(screen.findPreference("NavBarMode").isEnabled());

		click(screen, "NavBarMode");
		root = shadowOf(screen).getNextStartedActivityForResult();
		assertFalse(root.intent.getBooleanExtra("Install", true));
		// The second click asks Root to uninstall. The result code Root sets after the uninstall
		// click is passed back, and the entry ends up disabled.
		Root rootScreen = Robolectric.buildActivity(Root.class, root.intent).setup().get();
		rootScreen.findViewById(R.id.uninstall).performClick();
		shadowOf(screen).receiveResult(root.intent, shadowOf(rootScreen).getResultCode(), null);
		assertFalse(screen.findPreference("NavBarMode").isEnabled());
	}

	@Test
	public void taskerAnswersTheHostWithTheChoice() throws Exception {
		installPlusKey();
		Tasker tasker = Robolectric.buildActivity(Tasker.class).setup().get();
		// The last choice made before save wins, so start followed by stop gives the blurb "Stop
		// Service" and START false.
		tasker.findViewById(R.id.start).performClick();
		tasker.findViewById(R.id.stop).performClick();
		tasker.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(tasker).getResultCode());
		Intent result = shadowOf(tasker).getResultIntent();
		assertEquals("Stop Service", result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
		assertFalse(result.getBundleExtra(BUNDLE).getBoolean(START, true));

		tasker = Robolectric.buildActivity(Tasker.class).setup().get();
		// Saving without a choice, or cancelling after one, both answer RESULT_CANCELED.
		tasker.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tasker).getResultCode());
		tasker = Robolectric.buildActivity(Tasker.class).setup().get();
		tasker.findViewById(R.id.start).performClick();
		tasker.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tasker).getResultCode());
	}

	@Test
	public void taskerWithoutKeyAsksForIt() {
		Tasker tasker = Robolectric.buildActivity(Tasker.class).setup().get();
		// Without the key, the screen shows the unlock message and finishing it leaves
		// RESULT_CANCELED.
		assertTrue(shownTexts(tasker).contains("Please Unlock Feature With Plus Key"));
		tasker.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tasker).getResultCode());
	}

	@Test
	public void fireSettingStartsAndStopsTheServiceWithKey() throws Exception {
		// Without the key, the FIRE broadcast starts nothing; once the key is installed, true
		// starts AService and false stops it.
		fire(choice(true));
		assertNull(nextService());
		installPlusKey();
		fire(choice(true));
		assertEquals(AService.class.getName(), nextService().getComponent().getClassName());
		fire(choice(false));
		assertEquals(AService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void invalidOrUnreadableBundlesDoNothing() throws Exception {
		installPlusKey();
		Bundle extra = choice(true);
		// None of these change the service: a bundle with an extra key, an empty bundle and an
		// intent with no bundle at all.
		extra.putString("other", "key");
		fire(extra);
		fire(new Bundle());
		broadcast(new Intent(FIRE));

		// Builds a bundle by reading a hand-made parcel with one entry under the START key, so the
		// bundle's contents come from raw parcel data. Firing it must neither start nor stop the
		// service.
		Parcel data = Parcel.obtain();
		data.writeInt(1);
		data.writeString(START);
		data.writeInt(9999);
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(data.dataSize());
		parcel.writeInt(0x4C444E42);
		parcel.appendFrom(data, 0, data.dataSize());
		parcel.setDataPosition(0);
		Bundle unreadable = new Bundle();
		unreadable.readFromParcel(parcel);
		fire(unreadable);
		assertNull(nextService());
		assertNull(shadowOf(app).getNextStoppedService());
	}
}
