/*
 * A parcelable host with the header names and values to add to its requests, so the pair can be
 * passed between components.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Single sign-on by request headers: the headers added to requests to the host.
 */
public class RequestHeaderSSOModel implements Parcelable {
    private String host;
    /**
     * The map is stored as given, so later changes by the creator are seen here.
     */
    private HashMap<String, String> addHeaders;

    public RequestHeaderSSOModel(String host, HashMap<String, String> addHeaders) {
        this.host = host;
        this.addHeaders = addHeaders;
    }

    @SuppressWarnings("unchecked")
    private RequestHeaderSSOModel(Parcel in) {
        host = in.readString();
        // Reads the host, then the map that writeMap stored, in the same order as writeToParcel.
        addHeaders = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<RequestHeaderSSOModel> CREATOR = new Creator<RequestHeaderSSOModel>() {
        @Override
        public RequestHeaderSSOModel createFromParcel(Parcel source) {
            return new RequestHeaderSSOModel(source);
        }

        @Override
        public RequestHeaderSSOModel[] newArray(int size) {
            return new RequestHeaderSSOModel[size];
        }
    };

    public String getHost() {
        return host;
    }

    /**
     * Returns the stored map itself, so edits by callers change the headers this model carries.
     */
    public HashMap<String, String> getAddHeaders() {
        return addHeaders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeMap(addHeaders);
    }
}
