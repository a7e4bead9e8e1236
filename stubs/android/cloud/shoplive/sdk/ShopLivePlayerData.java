// Stand-in for the ShopLive SDK's player data (SDK not served here).
package cloud.shoplive.sdk;

public class ShopLivePlayerData {
    private final String campaignKey;
    private boolean keepWindowStateOnPlayExecuted;

    public ShopLivePlayerData(String campaignKey) {
        this.campaignKey = campaignKey;
    }

    public String getCampaignKey() {
        return campaignKey;
    }

    public boolean isKeepWindowStateOnPlayExecuted() {
        return keepWindowStateOnPlayExecuted;
    }

    public void setKeepWindowStateOnPlayExecuted(boolean keep) {
        keepWindowStateOnPlayExecuted = keep;
    }
}
