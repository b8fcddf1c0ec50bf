/*
 * A parcelable host with the query string to append to its URLs, so the pair can be passed between
 * components.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Single sign-on by URL token: the query parameters ("a=1&b=2") appended to URLs of the host.
 */
public class UrlTokenSSOModel implements Parcelable {
    private String host;
    private String params;

    public UrlTokenSSOModel(String host, String params) {
        this.host = host;
        this.params = params;
    }

    /**
     * Reads host, then params, the order writeToParcel uses; the two must change together.
     */
    private UrlTokenSSOModel(Parcel in) {
        host = in.readString();
        params = in.readString();
    }

    /**
     * Android rebuilds instances and arrays through this CREATOR.
     */
    public static final Creator<UrlTokenSSOModel> CREATOR = new Creator<UrlTokenSSOModel>() {
        @Override
        public UrlTokenSSOModel createFromParcel(Parcel source) {
            return new UrlTokenSSOModel(source);
        }

        @Override
        public UrlTokenSSOModel[] newArray(int size) {
            return new UrlTokenSSOModel[size];
        }
    };

    public String getHost() {
        return host;
    }

    public String getParams() {
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either field may be null; Parcel carries null strings through unchanged.
        dest.writeString(host);
        dest.writeString(params);
    }
}
