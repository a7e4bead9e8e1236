/*
 * Model of one LNB entry. Every field is fixed once parsed except the my-brand flag, which can be
 * changed in place.
 */
package com.qualetra.app.network.data.lnb;

/** One LNB entry. type: "brand" (brndShopId, myBrandYn), "category" or "link" (externalLinkRef "NEW_WIN" = outside the app). */
public class LnbLinks {
    private String type;
    private String brndShopId;
    private String name;
    private String linkUrl;
    private String imgUrl;
    private String externalLinkRef;
    private boolean myBrandYn;

    public String getType() {
        return type;
    }

    public String getBrndShopId() {
        return brndShopId;
    }

    public String getName() {
        return name;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getExternalLinkRef() {
        return externalLinkRef;
    }

    public boolean isMyBrandYn() {
        return myBrandYn;
    }

    /**
     * This is the only setter, so myBrandYn is the only field that can change after parsing, for
     * example to follow the new state a BrandData answer returns.
     */
    public void setMyBrandYn(boolean myBrandYn) {
        this.myBrandYn = myBrandYn;
    }
}
