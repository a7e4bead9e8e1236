/*
 * A singleton that getInstance registers as the application's activity lifecycle callback. It
 * keeps my-brand and wish changes in insertion-ordered maps and raises a revision counter on each
 * change. A setter passes the change to the top BaseGnbActivity at once and records that screen as
 * up to date. shownRevision remembers the revision each activity last saw, and onActivityResumed
 * replays all stored changes to a screen that is behind, after first reloading its data when it
 * missed a login change.
 */
package com.qualetra.app.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qualetra.app.AppConfig;
import com.qualetra.app.MainApplication;
import com.qualetra.app.activity.BaseGnbActivity;
import com.qualetra.app.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The member's my-brand and wish-list changes of this run, kept so every open screen shows them: the
 * screen on top gets a change at once, the others when they come back (refreshMyBrand /
 * refreshWishList; after a login change they load their LNB again).
 */
public class BrandWishStore implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "BrandWishStore";
    private static BrandWishStore instance;

    /**
     * Brand id to my-brand flag; a later change to the same brand overwrites the earlier one and
     * keeps its place in the replay order.
     */
    private final Map<String, Boolean> myBrands = new LinkedHashMap<>();
    private final Map<String, String[]> wishes = new LinkedHashMap<>();      // godNo -> {wishCnt, "Y"/"N"}
    /**
     * Weak keys keep this map from holding activities in memory; onActivityDestroyed also removes
     * them explicitly.
     */
    private final Map<Activity, Integer> shownRevision = new WeakHashMap<>();
    /**
     * Raised by each set and by each login change; screens compare the revision they last saw
     * against it.
     */
    private int revision;
    /**
     * The revision of the latest login change; a screen that last saw an earlier revision reloads
     * its data on resume.
     */
    private int loginRevision;

    public static synchronized BrandWishStore getInstance() {
        if (instance == null) {
            instance = new BrandWishStore();
            // Without an application the store still keeps changes but never replays them, because
            // later getInstance calls find instance set and do not try to register again.
            if (MainApplication.sharedManager() != null) {
                MainApplication.sharedManager().registerActivityLifecycleCallbacks(instance);
            }
        }
        return instance;
    }

    public void setMyBrand(String brandId, boolean isMyBrand) {
        Logger.d(TAG, "++ setMyBrand() " + brandId + " = " + isMyBrand);
        myBrands.put(brandId, isMyBrand);
        revision++;
        BaseGnbActivity top = topScreen();
        if (top != null) {
            top.refreshMyBrand(brandId, isMyBrand);
            // Recording the top screen at the new revision keeps onActivityResumed from replaying
            // the same change to it.
            shownRevision.put(top, revision);
        }
    }

    public void setWishList(String godNo, String wishCnt, boolean isWish) {
        Logger.d(TAG, "++ setWishList() " + godNo + " = " + isWish + " (" + wishCnt + ")");
        wishes.put(godNo, new String[]{wishCnt, isWish ? "Y" : "N"});
        revision++;
        BaseGnbActivity top = topScreen();
        if (top != null) {
            top.refreshWishList(godNo, wishCnt, isWish);
            shownRevision.put(top, revision);
        }
    }

    /** Another member: the former member's changes no longer apply, and each screen reloads its LNB when it comes back. */
    public void notifyLoginChanged() {
        Logger.d(TAG, "++ notifyLoginChanged()");
        // shownRevision is left as it is, so every screen recorded before this call is now behind.
        // For example, at revision 4 a login change makes revision and loginRevision 5: a screen
        // that saw 4 reloads on resume, while a screen created afterwards was recorded at 5 and
        // does nothing.
        myBrands.clear();
        wishes.clear();
        revision++;
        loginRevision = revision;
    }

    /** On app exit. */
    public void clear() {
        myBrands.clear();
        wishes.clear();
        shownRevision.clear();
        if (MainApplication.sharedManager() != null) {
            MainApplication.sharedManager().unregisterActivityLifecycleCallbacks(this);
        }
        synchronized (BrandWishStore.class) {
            // Synchronized on the class like getInstance, so the next getInstance call builds and
            // registers a new store.
            instance = null;
        }
    }

    private static BaseGnbActivity topScreen() {
        // Only a BaseGnbActivity counts; when AppConfig.topContext holds anything else, no screen
        // gets the change at once.
        return AppConfig.topContext instanceof BaseGnbActivity ? (BaseGnbActivity) AppConfig.topContext : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A new screen loads its page and LNB with the current state.
        shownRevision.put(activity, revision);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!(activity instanceof BaseGnbActivity))
            return;
        Integer shown = shownRevision.get(activity);
        // An activity that was never recorded counts as 0, so it replays unless no change has
        // happened yet.
        int seen = shown != null ? shown : 0;
        if (seen == revision)
            return;
        BaseGnbActivity screen = (BaseGnbActivity) activity;
        if (seen < loginRevision) {
            // A screen that last saw a revision before the latest login change requests its
            // current page's data again before the replay below.
            screen.requestData(screen.getCurrentPageUrl(), false, true, false);
        }
        // Replays in insertion order, applying the last recorded state of each brand and each
        // wish.
        for (Map.Entry<String, Boolean> brand : myBrands.entrySet()) {
            screen.refreshMyBrand(brand.getKey(), brand.getValue());
        }
        for (Map.Entry<String, String[]> wish : wishes.entrySet()) {
            screen.refreshWishList(wish.getKey(), wish.getValue()[0], "Y".equals(wish.getValue()[1]));
        }
        // Marks the screen as up to date, so a later resume replays nothing until the next change.
        shownRevision.put(activity, revision);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the entry for a destroyed activity rather than waiting for the weak key to be
        // collected.
        shownRevision.remove(activity);
    }
}
