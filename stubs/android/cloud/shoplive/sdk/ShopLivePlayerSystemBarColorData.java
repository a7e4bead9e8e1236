// Stand-in for the ShopLive SDK's system bar colours of the player (SDK not served here).
package cloud.shoplive.sdk;

public class ShopLivePlayerSystemBarColorData {
    private int statusBarColor;

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int color) {
        statusBarColor = color;
    }
}
