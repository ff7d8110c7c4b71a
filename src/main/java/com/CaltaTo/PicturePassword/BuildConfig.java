package com.CaltaTo.PicturePassword;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
