package com.qualetra.app.network.data.popup;

/** Popup a page asks for (showNativeAlert JSON). flag empty or "N": old bottom popup. */
public class NativePopup {
    private String status;
    private String flag;
    private PopupData data;

    public String getStatus() {
        return status;
    }

    public String getFlag() {
        return flag;
    }

    public PopupData getData() {
        return data;
    }
}
