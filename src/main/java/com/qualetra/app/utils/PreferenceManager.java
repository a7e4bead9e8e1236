package com.qualetra.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The app's stored settings. */
public final class PreferenceManager {
    private static final String PREFS = "qualetra_prefs";
    private static final String KEY_PUSH_AGREE = "push_agree";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_INSTANCE_ID = "instance_id";
    private static final String KEY_LNB_NATIVE_USE = "lnb_native_use";

    private static PreferenceManager instance;
    private final SharedPreferences prefs;

    private PreferenceManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceManager sharedManager(Context context) {
        if (instance == null) {
            instance = new PreferenceManager(context);
        }
        return instance;
    }

    public boolean getPushAgree() {
        return prefs.getBoolean(KEY_PUSH_AGREE, false);
    }

    public void setPushAgree(boolean agree) {
        prefs.edit().putBoolean(KEY_PUSH_AGREE, agree).apply();
    }

    /** -1: logged out (links then stay in the page that follows them). */
    public int getLoginType() {
        return prefs.getInt(KEY_LOGIN_TYPE, 0);
    }

    /** A random id made on first use and kept for the installation. */
    public String getInstanceId() {
        String id = prefs.getString(KEY_INSTANCE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTANCE_ID, id).apply();
        }
        return id;
    }

    /** The side drawer is the native brand list (true) or, by default, the web drawer. */
    public boolean isLnbNativeUse() {
        return prefs.getBoolean(KEY_LNB_NATIVE_USE, false);
    }
}
