// Stand-in for the push SDK's PushUtil (com.qualetra.ssfpush, not served here): a push token made once per install.
package com.qualetra.ssfpush.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushUtil {
    public static final PushUtil INSTANCE = new PushUtil();

    private PushUtil() {
    }

    public String getPushToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ssfpush", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
