package com.CaltaTo.PicturePassword.bundle;

import android.content.Intent;
import android.os.Bundle;

public final class BundleScrubber {
  public static boolean scrub(final Intent intent) {
    if (null == intent) {
        return false;
    }

    return scrub(intent.getExtras());
  }

  /**
   * Returns true only when unparcelling failed and the bundle was emptied. A null bundle gives
   * false.
   */
  public static boolean scrub(final Bundle bundle) {
    boolean bundleScrubbed = false;

    if (null != bundle) {
        try {
            // calling containsKey requires this to attempt bundle.unparcel()
            // where BadParcelableException, ClassNotFoundException and
            // other assorted exceptions can occur if the bundle contains
            // third-party parcelables
            bundle.containsKey(null);
        } catch (final Exception e) {
            // Clearing drops every extra, so callers get an empty bundle instead of one that
            // throws on later access.
            bundle.clear();
            bundleScrubbed = true;
        }
    }

    return bundleScrubbed;
  }
}
