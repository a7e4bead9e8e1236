/*
 * Reports whether the device is on Wi-Fi, on another connected network or offline. It does this
 * through one process-wide instance that holds the application context.
 */
package com.qualetra.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetManager {
    public static final int TYPE_WIFI = 1000;
    public static final int TYPE_MOBILE = 1001;
    public static final int TYPE_NOT_CONNECTED = 1002;

    private static NetManager instance;
    private final Context context;

    private NetManager(Context context) {
        // The application context keeps the shared instance from holding an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context builds the instance; later contexts are ignored.
     */
    public static synchronized NetManager sharedManager(Context context) {
        if (instance == null) {
            instance = new NetManager(context);
        }
        return instance;
    }

    /** TYPE_WIFI, TYPE_MOBILE (any other connected network) or TYPE_NOT_CONNECTED. */
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both end in
        // TYPE_NOT_CONNECTED.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return TYPE_NOT_CONNECTED;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
