/*
 * Parcelable banner image and link, so a popup banner can be passed through Intents and Bundles.
 * The constructor and writeToParcel must handle the fields in the same order.
 */
package com.qualetra.app.network.data.popup;

import android.os.Parcel;
import android.os.Parcelable;

/** Banner image (imgUrl) and its link (cnncUrl; "javascript:..." runs in the page). */
public class DspPopupImg implements Parcelable {
    private String imgUrl;
    private String cnncUrl;

    /**
     * Reads imgUrl and then cnncUrl, the same order writeToParcel writes them. Changing one side
     * without the other would swap the two strings.
     */
    protected DspPopupImg(Parcel in) {
        imgUrl = in.readString();
        cnncUrl = in.readString();
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getCnncUrl() {
        return cnncUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(cnncUrl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DspPopupImg> CREATOR = new Creator<DspPopupImg>() {
        @Override
        public DspPopupImg createFromParcel(Parcel in) {
            return new DspPopupImg(in);
        }

        @Override
        public DspPopupImg[] newArray(int size) {
            return new DspPopupImg[size];
        }
    };
}
