package com.qualetra.app.network.data.lnb;

/** My-brand toggle result. resultCd "200": new state in myBrandYn; "500": go to redirectUrl; "501": login needed. */
public class BrandData {
    private String resultCd;
    private String resultMsg;
    private String brandId;
    private boolean myBrandYn;
    private String redirectUrl;

    public String getResultCd() {
        return resultCd;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getBrandId() {
        return brandId;
    }

    public boolean isMyBrandYn() {
        return myBrandYn;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
