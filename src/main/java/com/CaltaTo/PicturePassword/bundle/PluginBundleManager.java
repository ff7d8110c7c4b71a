package com.CaltaTo.PicturePassword.bundle;

import android.os.Bundle;

public final class PluginBundleManager {
  private PluginBundleManager() {
    throw new UnsupportedOperationException("This class is non-instantiable");
  }

  public static final String BUNDLE_EXTRA_START_SERVICE = "com.CaltaTo.PicturePassword.Tasker.START_SERVICE";
  
  /**
   * Method used to validate bundle from Intent
   * Determine if this Bundle is valid
   *
   * @return true if the Bundle is valid, false if the Bundle is invalid
   */
  public static boolean isBundleValid(final Bundle bundle) {
    // Valid only when START_SERVICE is the sole key. Any extra key fails the check, and the value
    // itself is not checked.
    final boolean isValid;

    if (bundle == null) {
      isValid = false;
    } else if (!bundle.containsKey(BUNDLE_EXTRA_START_SERVICE)) {
      isValid = false;
    } else if (1 != bundle.keySet().size()) {
      isValid = false;
    }
	else {
      isValid = true;
      }
    return isValid;
  }
  
}
