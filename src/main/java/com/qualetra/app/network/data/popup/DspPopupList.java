/*
 * Parcelable popup banner made of a code, a click-logging function name and a nested DspPopupImg.
 * Its parcel layout is two strings followed by the nested parcelable.
 */
package com.qualetra.app.network.data.popup;

import android.os.Parcel;
import android.os.Parcelable;

/** One popup banner. */
public class DspPopupList implements Parcelable {
    private String popupCode;
    private String popupClickActionLoggingFunc;
    private DspPopupImg dspPopupImg;

    /**
     * The read order must match writeToParcel: popupCode, then the logging function, then the
     * image.
     */
    protected DspPopupList(Parcel in) {
        popupCode = in.readString();
        popupClickActionLoggingFunc = in.readString();
        // Passing DspPopupImg's class loader lets Parcel find the class named in the stream. A
        // null image written by writeParcelable is read back as null.
        dspPopupImg = in.readParcelable(DspPopupImg.class.getClassLoader());
    }

    public String getPopupCode() {
        return popupCode;
    }

    public String getPopupClickActionLoggingFunc() {
        return popupClickActionLoggingFunc;
    }

    public DspPopupImg getDspPopupImg() {
        return dspPopupImg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(popupCode);
        dest.writeString(popupClickActionLoggingFunc);
        // writeParcelable records the class name before the image's own fields, and that record is
        // what readParcelable needs. It writes a null marker when dspPopupImg is null.
        dest.writeParcelable(dspPopupImg, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DspPopupList> CREATOR = new Creator<DspPopupList>() {
        @Override
        public DspPopupList createFromParcel(Parcel in) {
            return new DspPopupList(in);
        }

        @Override
        public DspPopupList[] newArray(int size) {
            // Fills the array with nulls of the requested size; the Parcel code fills in the
            // elements.
            return new DspPopupList[size];
        }
    };
}
