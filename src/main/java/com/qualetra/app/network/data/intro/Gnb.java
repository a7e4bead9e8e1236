package com.qualetra.app.network.data.intro;

import java.util.ArrayList;

/** GNB of a page. status 1: brand page with tabs (mainTabs); 0: plain page. */
public class Gnb {
    private int status;
    private String brandShopId;
    private String brandName;
    private String brandLogoUrl;
    private String brandLinkUrl;
    private String cartLinkUrl;
    private int cartCount;
    private String bannerImgUrl;
    private String bannerLinkUrl;
    private ArrayList<MainTabs> mainTabs;
    private ArrayList<MoreMenu> moreMenu;
    private SearchBtn searchBtn;

    public int getStatus() {
        return status;
    }

    public String getBrandShopId() {
        return brandShopId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandLogoUrl() {
        return brandLogoUrl;
    }

    public String getBrandLinkUrl() {
        return brandLinkUrl;
    }

    public String getCartLinkUrl() {
        return cartLinkUrl;
    }

    /** Goods in the member's cart (0 when logged out). */
    public int getCartCount() {
        return cartCount;
    }

    /** Banner under the GNB; none when bannerImgUrl is empty. */
    public String getBannerImgUrl() {
        return bannerImgUrl;
    }

    public String getBannerLinkUrl() {
        return bannerLinkUrl;
    }

    public ArrayList<MainTabs> getMainTabs() {
        return mainTabs;
    }

    public ArrayList<MoreMenu> getMoreMenu() {
        return moreMenu;
    }

    public SearchBtn getSearchBtn() {
        return searchBtn;
    }
}
