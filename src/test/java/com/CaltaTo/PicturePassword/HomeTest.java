/*
 * Tests the home-button path on a simulated device. HomeChooser enables or disables HomeLauncher,
 * stores the picked launcher as package/class and saves StartOnBoot. HomeLauncher then finishes
 * while locked, starts the lock screen on the first home press, forwards to the stored launcher,
 * or falls back to the chooser. BootReceiver starts AService only when StartOnBoot is set. Each
 * test relies on AppHost resetting the static flags that HomeLauncher reads.
 */
package com.CaltaTo.PicturePassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppHost {

	private static final String OTHER = "com.example.launcher";

	/** Another app that handles HOME, as a phone's own launcher does. */
	private void installLauncher(String packageName, String label) {
		// Registers both a labelled package and a resolve entry for MAIN with CATEGORY_HOME, so
		// that home-activity queries return this launcher.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// This label is the text the chooser dialog lists, as checked by the first item being
		// "Other Launcher".
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = packageName;
		resolve.activityInfo.name = packageName + ".Home";
		resolve.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), resolve);
	}

	/**
	 * Runs HomeLauncher through create, start and resume, then returns the first activity it
	 * started, or null if it started none.
	 */
	private Intent homeStarts() {
		Robolectric.buildActivity(HomeLauncher.class).setup();
		return nextStarted();
	}

	@Test
	public void chooserEnablesSelectsAndStoresStartOnBoot() throws Exception {
		installLauncher(OTHER, "Other Launcher");
		HomeChooser chooser = Robolectric.buildActivity(HomeChooser.class).setup().get();
		ComponentName homeLauncher = new ComponentName(app, HomeLauncher.class);
		chooser.findViewById(R.id.enable).performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(homeLauncher));
		// Enabling HomeLauncher clears mHomeLauncherOnBoot, so a later home press skips the
		// lock-on-first-home path.
		assertFalse(Utilities.mHomeLauncherOnBoot);
		chooser.findViewById(R.id.disable).performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
				app.getPackageManager().getComponentEnabledSetting(homeLauncher));
		// After disabling, the component reports the DEFAULT state yet its activity info says not
		// enabled, so returning to default leaves HomeLauncher switched off.
		assertFalse(app.getPackageManager().getActivityInfo(homeLauncher, PackageManager.MATCH_DISABLED_COMPONENTS)
				.enabled);

		chooser.findViewById(R.id.select).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Other Launcher", dialog.getItems()[0].toString());
		dialog.clickOnItem(0);
		// The choice is stored as package/class, for example
		// com.example.launcher/com.example.launcher.Home.
		assertEquals(OTHER + "/" + OTHER + ".Home", prefs().getString(Constants.HOME_LAUNCHER, null));
		installLauncher("com.example.second", "Second Launcher");
		chooser.findViewById(R.id.select).performClick();
		// With two launchers installed, item 1 is the second one, and clicking it overwrites the
		// earlier stored choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("com.example.second/com.example.second.Home", prefs().getString(Constants.HOME_LAUNCHER, null));

		chooser.findViewById(R.id.boot).performClick();
		assertTrue(prefs().getBoolean(Constants.BOOT, false));
	}

	@Test
	public void homeStartsTheChosenLauncher() {
		installLauncher(OTHER, "Other Launcher");
		prefs().edit().putString(Constants.HOME_LAUNCHER, OTHER + "/" + OTHER + ".Home").commit();
		// Clearing the boot flag sends HomeLauncher straight to the stored launcher instead of the
		// lock screen.
		Utilities.mHomeLauncherOnBoot = false;
		Intent home = homeStarts();
		assertEquals(new ComponentName(OTHER, OTHER + ".Home"), home.getComponent());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void homeFinishesWhileLocked() {
		// Status 1 is the locked state: HomeLauncher finishes itself and starts nothing.
		LockScreenActivity.mStatus = 1;
		HomeLauncher home = Robolectric.buildActivity(HomeLauncher.class).setup().get();
		assertTrue(home.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void firstHomeAfterStartLocksWithOnBoot() throws Exception {
		writePhoto();
		// The reset leaves mHomeLauncherOnBoot true, so this first home press opens
		// LockScreenActivity with ON_BOOT set and clears the flag. The saved photo and point
		// gesture are what the lock screen needs to open.
		saveGestures(new String[] { "point", "none", "none" }, new float[] { 10, 10 });
		Intent lock = homeStarts();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra(Constants.ON_BOOT, false));
		assertFalse(Utilities.mHomeLauncherOnBoot);
	}

	@Test
	public void homeOpensTheChooserWhenNoneIsChosenOrItCannotStart() {
		Utilities.mHomeLauncherOnBoot = false;
		assertEquals(HomeChooser.class.getName(), homeStarts().getComponent().getClassName());
		// The stored package is not installed, and checkActivities(true) makes starting an
		// unresolvable activity fail. HomeLauncher then falls back to HomeChooser, just as it does
		// when nothing is stored.
		prefs().edit().putString(Constants.HOME_LAUNCHER, "com.gone/com.gone.Home").commit();
		shadowOf(app).checkActivities(true);
		assertEquals(HomeChooser.class.getName(), homeStarts().getComponent().getClassName());
	}

	@Test
	public void bootStartsTheServiceOnlyWithStartOnBoot() {
		// Without the BOOT preference the broadcast starts no service; after setting it, the same
		// broadcast starts AService.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(nextService());
		prefs().edit().putBoolean(Constants.BOOT, true).commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(AService.class.getName(), nextService().getComponent().getClassName());
	}
}
