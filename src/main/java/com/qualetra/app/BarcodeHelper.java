package com.qualetra.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.qualetra.app.utils.Logger;

import de.greenrobot.event.EventBus;
import events.BarcodeEvent;
import events.BarcodeEvent.BarcodeEventType;

/**
 * Brand event barcodes. The shop's pages hand out a brand's event barcode in the cookie
 * "event_barcode_<brand>"; every page load copies new ones into the app's store, where a barcode
 * stays, also after the cookie is gone, until it is used. The get and use commands answer with a
 * BarcodeEvent on the EventBus.
 */
public class BarcodeHelper {
    private static final String TAG = "BarcodeHelper";
    private static final String PREFS = "event_barcode";
    private static final String COOKIE_PREFIX = "event_barcode_";
    private static final String USED_SUFFIX = "_used";
    private static final String[] BRANDS = {"ssf", "beanpole", "8sec", "brooks"};

    private final SharedPreferences prefs;

    public BarcodeHelper(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Takes a barcode the page has just handed out as the brand's new, unused barcode. */
    public void updateBarcode() {
        String cookies = CookieManager.getInstance().getCookie(ServerConfig.getHostHttpsUrl());
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length < 2 || !pair[0].startsWith(COOKIE_PREFIX) || TextUtils.isEmpty(pair[1])) {
                continue;
            }
            String brand = pair[0].substring(COOKIE_PREFIX.length());
            if (isBrand(brand) && !pair[1].equals(prefs.getString(brand, null))) {
                Logger.d(TAG, "new event barcode for " + brand);
                editor.putString(brand, pair[1]).putBoolean(brand + USED_SUFFIX, false);
            }
        }
        editor.apply();
    }

    public void getSsfEventBarcode() {
        get("ssf", BarcodeEventType.TYPE_GET_BARCODE_SSF);
    }

    public void getBeanpoleEventBarcode() {
        get("beanpole", BarcodeEventType.TYPE_GET_BARCODE_BEANPOLE);
    }

    public void get8secEventBarcode() {
        get("8sec", BarcodeEventType.TYPE_GET_BARCODE_8SEC);
    }

    public void useSsfEventBarcode() {
        use("ssf", BarcodeEventType.TYPE_USE_BARCODE_SSF);
    }

    public void useBeanpoleEventBarcode() {
        use("beanpole", BarcodeEventType.TYPE_USE_BARCODE_BEANPOLE);
    }

    public void use8secEventBarcode() {
        use("8sec", BarcodeEventType.TYPE_USE_BARCODE_8SEC);
    }

    public void useBrooksEventBarcode() {
        use("brooks", BarcodeEventType.TYPE_USE_BARCODE_BROOKS);
    }

    private static boolean isBrand(String brand) {
        for (String b : BRANDS) {
            if (b.equals(brand)) {
                return true;
            }
        }
        return false;
    }

    /** The brand's unused barcode, or "" when there is none. */
    private String unusedBarcode(String brand) {
        return prefs.getBoolean(brand + USED_SUFFIX, false) ? "" : prefs.getString(brand, "");
    }

    private void get(String brand, BarcodeEventType type) {
        EventBus.getDefault().post(new BarcodeEvent(type, unusedBarcode(brand)));
    }

    /** Marks the brand's barcode used and posts it ("" when there was none to use). */
    private void use(String brand, BarcodeEventType type) {
        String barcode = unusedBarcode(brand);
        if (!barcode.isEmpty()) {
            prefs.edit().putBoolean(brand + USED_SUFFIX, true).apply();
        }
        EventBus.getDefault().post(new BarcodeEvent(type, barcode));
    }
}
