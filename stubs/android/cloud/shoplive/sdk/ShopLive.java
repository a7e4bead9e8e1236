// Stand-in for the ShopLive live-video SDK (not served here): a player that only records its state; nothing is rendered.
package cloud.shoplive.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

public final class ShopLive {
    public enum Status { NONE, PREVIEW, FULL, PIP }

    private static final String TAG = "ShopLive";
    private static Status status = Status.NONE;
    private static String accessKey;
    private static String authToken;
    private static ShopLivePlayerSystemBarColorData systemBarColor;
    private static ShopLivePlayerData playerData;
    private static View.OnClickListener previewClickListener;

    private ShopLive() {
    }

    public static void setAccessKey(String key) {
        accessKey = key;
    }

    /** A member's token; "" plays as guest. */
    public static void setAuthToken(String token) {
        authToken = token;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static void setSystemBarColor(ShopLivePlayerSystemBarColorData data) {
        systemBarColor = data;
    }

    /** Opens the full player on the campaign; with keepWindowStateOnPlayExecuted a PIP player stays PIP. */
    public static void play(Context context, ShopLivePlayerData data) {
        Log.d(TAG, "play " + data.getCampaignKey() + " token=" + authToken);
        playerData = data;
        if (!(data.isKeepWindowStateOnPlayExecuted() && status == Status.PIP)) {
            status = Status.FULL;
        }
    }

    /** Shows the small muted preview; a tap on it reaches onClick. */
    public static void showPreviewPopup(Activity activity, ShopLivePlayerData data, View.OnClickListener onClick) {
        Log.d(TAG, "preview " + data.getCampaignKey());
        playerData = data;
        previewClickListener = onClick;
        status = Status.PREVIEW;
    }

    public static View.OnClickListener getPreviewClickListener() {
        return previewClickListener;
    }

    public static void startPictureInPicture() {
        if (status == Status.FULL) {
            status = Status.PIP;
        }
    }

    public static void close() {
        status = Status.NONE;
        playerData = null;
        previewClickListener = null;
    }

    public static ShopLivePlayerData getPlayerData() {
        return playerData;
    }

    public static Status getStatus() {
        return status;
    }

    public static boolean isShowingPreviewPopup() {
        return status == Status.PREVIEW;
    }
}
