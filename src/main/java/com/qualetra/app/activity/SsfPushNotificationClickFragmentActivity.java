/*
 * Push click handler that keeps the application context and the latest Intent, set in onCreate and
 * replaced in onNewIntent, then reads the link URL from the push payload and tells the server the
 * message was read. Callers use getAppLinkReadMsg, which always sends the read mark, or the
 * deprecated getAppLinkAndRequestReadMsg. Each method needs onCreate or onNewIntent to have run
 * first; before that, they log and return null, false or nothing.
 */
package com.qualetra.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qualetra.app.manager.ApiManager;
import com.qualetra.app.network.data.ApiResponse;
import com.qualetra.app.network.data.CommonData;
import com.qualetra.app.utils.Logger;
import com.qualetra.ssfpush.model.NotiMsg;
import com.qualetra.ssfpush.util.PushUtil;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * PUSH Intent 데이터 중 진입 URL 값을 리턴하고 노티 읽음 처리를 요청한다.
 */
public class SsfPushNotificationClickFragmentActivity extends EdgeActivity {

    private Context appContext;
    private Intent intent;

    /**
     * True only when extras key s equals p in any case; missing extras throw inside the try and
     * give false.
     */
    private boolean isCustomPush() {

        if (appContext == null || intent == null) {
            return false;
        }

        try {
            Bundle extras = intent.getExtras();
            String pushType = extras.getString("s");
            if (!TextUtils.isEmpty(pushType) && pushType.equalsIgnoreCase("p")) {
                Logger.d(">> return true, s=p custom push");
                return true;
            }
        } catch (Exception e) {
            Logger.d("[NotificationClickResultActivity] getPushMsg() onParsed error");
            return false;
        }

        return false;
    }

    /**
     * 푸시 클릭시 읽음 처리
     */
    @Deprecated
    private void requestPushReadMsgLegacy() {

        if (appContext == null || intent == null) {
            Logger.d("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return;
        }

        // The message id from the stored Intent and the push token go to requestPushReadMsg; both
        // callbacks are empty, so the response and any failure are ignored.
        final String msgId = new NotiMsg(intent.getExtras()).getMsgId();

        final String pushToken = PushUtil.INSTANCE.getPushToken(appContext);
        Logger.d(">> TMS token = " + pushToken);

        ApiManager.sharedManager().requestPushReadMsg(appContext, pushToken, msgId, new Callback<ApiResponse<CommonData>>() {
            @Override
            public void onResponse(Call<ApiResponse<CommonData>> call, Response<ApiResponse<CommonData>> response) {
            }

            @Override
            public void onFailure(Call<ApiResponse<CommonData>> call, Throwable t) {
            }
        });
    }

    private void requestPushReadMsg() {
        Logger.d("++ requestSsfPushReadMsg()");

        if (appContext == null || intent == null) {
            Logger.d(">> must be declared \"super.onNewIntent(intent);\" first");
            return;
        }

        final String msgId = new NotiMsg(intent.getExtras()).getMsgId();
        final String pushToken = PushUtil.INSTANCE.getPushToken(appContext);
        Logger.d(">> pushToken = " + pushToken);
        // The response and failure callbacks are empty, so the read mark is sent without waiting
        // on or checking the result.
        ApiManager.sharedManager().requestPushReadMsg(appContext, pushToken, msgId, new Callback<ApiResponse<CommonData>>() {
            @Override
            public void onResponse(Call<ApiResponse<CommonData>> call, Response<ApiResponse<CommonData>> response) {
            }

            @Override
            public void onFailure(Call<ApiResponse<CommonData>> call, Throwable t) {
            }
        });
    }

    public String getPushAppLinkUrl() {

        if (appContext == null || intent == null) {
            Logger.d("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return null;
        }


        String appLinkUrl = null;
        final String pushData = new NotiMsg(intent.getExtras()).getData();
        if (TextUtils.isEmpty(pushData)) {
            Logger.d("[NotificationClickResultActivity] getPushMsg() onParsed error");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(pushData);
                // Pretty-printed with a four-space indent, only for the log.
                final String pushResult = jsonObject.toString(4);
                Logger.d(">> push object = \n\n" + pushResult);
                final String msgUrl = jsonObject.getString("l");
                if (TextUtils.isEmpty(msgUrl)) {
                    Logger.d("[NotificationClickResultActivity] getPushMsg() appLinkUrl is empty");
                } else {
                    appLinkUrl = msgUrl;
                }
            } catch (JSONException je) {
                Logger.d("[NotificationClickResultActivity] getPushMsg() onParsed error");
            }
        }
        return appLinkUrl;
    }

    @Deprecated
    public String getAppLinkAndRequestReadMsg() {
        Logger.d("++ getAppLinkAndRequestReadMsg()");
        String appLinkUrl = getPushAppLinkUrl();
        Logger.d("bigEvent", ">> appLink : " + appLinkUrl);

        // The legacy path sends the read mark only for custom pushes; getAppLinkReadMsg always
        // sends it.
        if (isCustomPush()) {
            requestPushReadMsgLegacy();
        }
        return appLinkUrl;
    }

    public String getAppLinkReadMsg() {
        Logger.d("++ getAppLinkReadMsg()");
        String appLinkUrl = getPushAppLinkUrl();
        Logger.d(">> appLink : " + appLinkUrl);
        requestPushReadMsg();
        return appLinkUrl;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        intent = getIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        appContext = getApplicationContext();
        // Replacing the stored Intent makes later calls read the newest push rather than the one
        // that started the activity.
        this.intent = intent;
    }
}
