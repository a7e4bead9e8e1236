package com.qualetra.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** App facts the web screens send along (the version in the user agent). */
public final class AppPrefs {
    private static AppPrefs instance;
    private final Context context;

    private AppPrefs(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppPrefs sharedManager(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    /** versionName of the installed app ("" when unknown). */
    public String getAppVersion() {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
