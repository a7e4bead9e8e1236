/*
 * Parcelable popup payload: type code, display serial, exposure-cycle code and a list of banners.
 * It can be built empty or from a Parcel, and the Parcel form nests each DspPopupList through its
 * CREATOR.
 */
package com.qualetra.app.network.data.popup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PopupData implements Parcelable {
    private String popupTpCd;
    private String displayPopupSn;
    private String expsrCyclTpCd;
    /**
     * Starts as an empty list, so an object built with the no-arg constructor never returns null
     * here.
     */
    private ArrayList<DspPopupList> dspPopupList = new ArrayList<>();

    public PopupData() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them. If a null list was written,
     * createTypedArrayList returns null, which replaces the empty default.
     */
    protected PopupData(Parcel in) {
        popupTpCd = in.readString();
        displayPopupSn = in.readString();
        expsrCyclTpCd = in.readString();
        dspPopupList = in.createTypedArrayList(DspPopupList.CREATOR);
    }

    public String getPopupTpCd() {
        return popupTpCd;
    }

    public String getDisplayPopupSn() {
        return displayPopupSn;
    }

    public String getExpsrCyclTpCd() {
        return expsrCyclTpCd;
    }

    /**
     * Returns the live list itself, so changes made through it change this object.
     */
    public List<DspPopupList> getDspPopupList() {
        return dspPopupList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(popupTpCd);
        dest.writeString(displayPopupSn);
        dest.writeString(expsrCyclTpCd);
        // writeTypedList writes the count and then each element's fields without class names. That
        // is why the reader must use DspPopupList.CREATOR and not readParcelable.
        dest.writeTypedList(dspPopupList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PopupData> CREATOR = new Creator<PopupData>() {
        @Override
        public PopupData createFromParcel(Parcel in) {
            return new PopupData(in);
        }

        @Override
        public PopupData[] newArray(int size) {
            return new PopupData[size];
        }
    };
}
