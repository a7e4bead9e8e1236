// Stand-in for the push SDK's message (com.qualetra.ssfpush, not served here): read from the push intent extras.
package com.qualetra.ssfpush.model;

import android.os.Bundle;

public class NotiMsg {
    public static final String KEY_MSG_ID = "msgId";
    public static final String KEY_DATA = "data";

    private final String msgId;
    private final String data;

    public NotiMsg(Bundle extras) {
        msgId = extras != null ? extras.getString(KEY_MSG_ID) : null;
        data = extras != null ? extras.getString(KEY_DATA) : null;
    }

    public String getMsgId() {
        return msgId;
    }

    /** The message's custom data JSON (field "l": app link). */
    public String getData() {
        return data;
    }
}
