/*
 * Reports whether the companion key package is installed and signed with the same certificate as
 * this app.
 */
package com.CaltaTo.PicturePassword;

import android.content.Context;
import android.content.pm.PackageManager;

public class PlusKey {

	public static boolean Check(Context mContext) {
		PackageManager pm = mContext.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("com.CaltaTo.PicturePasswordPlusKey",
					PackageManager.GET_ACTIVITIES);
			// getPackageInfo throws NameNotFoundException when the package is absent; a package of
			// that name with a different signature also yields false.
			app_installed = pm.checkSignatures(mContext.getPackageName(),
					"com.CaltaTo.PicturePasswordPlusKey") == PackageManager.SIGNATURE_MATCH;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}
