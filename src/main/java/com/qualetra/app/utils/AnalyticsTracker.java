package com.qualetra.app.utils;

import android.content.Context;

import java.util.Map;

/** The app's analytics events; the analytics services are not part of this build, so each goes to the log. */
public final class AnalyticsTracker {
    private static final String TAG = "Analytics";

    private AnalyticsTracker() {
    }

    private static void report(String event, String detail) {
        Logger.i(TAG, event + " " + detail);
    }

    public static void event_pageview(String page) {
        report("pageview", page);
    }

    public static void event_appLink(String url) {
        report("app_link", url);
    }

    public static void event_atagClick(String pageUrl, String category, String action, String label) {
        report("atag_click", pageUrl + " | " + category + " | " + action + " | " + label);
    }

    public static void event_popupDisplay(String pageUrl, String popupTpCd, String popupCode) {
        report("popup_display", pageUrl + " | " + popupTpCd + " | " + popupCode);
    }

    public static void event_popupClick(String pageUrl, String popupTpCd, String popupCode, String area) {
        report("popup_click", pageUrl + " | " + popupTpCd + " | " + popupCode + " | " + area);
    }

    public static void event_previewDisplay(String pageUrl, String ck) {
        report("live_preview_display", pageUrl + " | " + ck);
    }

    public static void event_previewClick(String pageUrl, String ck) {
        report("live_preview_click", pageUrl + " | " + ck);
    }

    /** The push agreement just changed. */
    public static void event_pushConfAgree(Context context) {
        report("push_conf_agree", String.valueOf(PreferenceManager.sharedManager(context).getPushAgree()));
    }

    /** The user's push setting as a user property. */
    public static void updatePushSetting(Context context) {
        report("user_push_setting", String.valueOf(PreferenceManager.sharedManager(context).getPushAgree()));
    }

    /** Landing URL of the member's ad inflow ("" after logout/withdraw). */
    public static void updateAdInflow_embr(String url) {
        report("ad_inflow_member", url == null ? "" : url);
    }

    public static void event_inAppEvent(String eventName, Map<String, String> params) {
        report("in_app_event", eventName + " " + params);
    }
}
