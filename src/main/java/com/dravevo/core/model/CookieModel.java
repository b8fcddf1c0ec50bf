/*
 * A parcelable pair of a URL and a cookie string, so it can be passed in an Intent or Bundle.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cookie ("name=value; ...") set for a URL before the tab loads.
 */
public class CookieModel implements Parcelable {
    private String url;
    private String cookieStr;

    public CookieModel(String url, String cookieStr) {
        this.url = url;
        this.cookieStr = cookieStr;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, url then cookieStr; changing one
     * order without the other swaps the values.
     */
    private CookieModel(Parcel in) {
        url = in.readString();
        cookieStr = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild the object from a parcel.
     */
    public static final Creator<CookieModel> CREATOR = new Creator<CookieModel>() {
        @Override
        public CookieModel createFromParcel(Parcel source) {
            return new CookieModel(source);
        }

        @Override
        public CookieModel[] newArray(int size) {
            return new CookieModel[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getCookieStr() {
        return cookieStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(cookieStr);
    }
}
