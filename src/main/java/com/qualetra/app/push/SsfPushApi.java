package com.qualetra.app.push;

import android.content.Context;
import android.webkit.CookieManager;

import com.qualetra.app.ServerConfig;
import com.qualetra.app.manager.ApiManager;
import com.qualetra.app.network.data.ApiResponse;
import com.qualetra.app.network.data.CommonData;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.PreferenceManager;
import com.qualetra.ssfpush.util.PushUtil;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Keeps the push server's record of this device (push token) in step: agreement, member login, logout. */
public class SsfPushApi {
    private static final String TAG = "SsfPushApi";
    // Cookies the push server last saw with this token; a page load sends the login again only when they change.
    private static String sentCookie;

    /** Sends the push agreement the user just set. */
    public static void recptnAgr(Context context) {
        boolean agree = PreferenceManager.sharedManager(context).getPushAgree();
        ApiManager.sharedManager().requestPushAgree(PushUtil.INSTANCE.getPushToken(context), agree, logging("recptnAgr"));
    }

    /** Unlinks the member from this device after a logout or withdrawal. */
    public static void logout(Context context) {
        sentCookie = null;
        ApiManager.sharedManager().requestPushLogout(PushUtil.INSTANCE.getPushToken(context), logging("logout"));
    }

    /** After a page load: when the host's cookies changed (login, member switch), links this device to the member again. */
    public static void updateLoginStatusOnPageLoad(Context context) {
        String cookie = CookieManager.getInstance().getCookie(ServerConfig.getHostHttpsUrl());
        if (Objects.equals(cookie, sentCookie)) {
            return;
        }
        sentCookie = cookie;
        ApiManager.sharedManager().requestPushLogin(PushUtil.INSTANCE.getPushToken(context), logging("login"));
    }

    private static Callback<ApiResponse<CommonData>> logging(String what) {
        return new Callback<ApiResponse<CommonData>>() {
            @Override
            public void onResponse(Call<ApiResponse<CommonData>> call, Response<ApiResponse<CommonData>> response) {
                Logger.d(TAG, what + " -> " + response.code());
            }

            @Override
            public void onFailure(Call<ApiResponse<CommonData>> call, Throwable t) {
                Logger.e(TAG, what + " failed: " + t);
            }
        };
    }
}
