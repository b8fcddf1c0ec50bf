/*
 * Holds host, user name and password as a parcelable, so they can be passed between components.
 * YspDownload reads the user name and password for its NTLM authenticator.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * HTTP authentication credentials for one host.
 */
public class HttpAuthModel implements Parcelable {
    private String host;
    private String userName;
    private String password;

    public HttpAuthModel(String host, String userName, String password) {
        this.host = host;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Reads host, userName and password in exactly the order writeToParcel writes them; a new
     * field has to be added at the same position in both.
     */
    private HttpAuthModel(Parcel in) {
        host = in.readString();
        userName = in.readString();
        password = in.readString();
    }

    /**
     * Parcelable requires this CREATOR to rebuild the model from a parcel.
     */
    public static final Creator<HttpAuthModel> CREATOR = new Creator<HttpAuthModel>() {
        @Override
        public HttpAuthModel createFromParcel(Parcel source) {
            return new HttpAuthModel(source);
        }

        @Override
        public HttpAuthModel[] newArray(int size) {
            return new HttpAuthModel[size];
        }
    };

    public String getHost() {
        return host;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeString(userName);
        dest.writeString(password);
    }
}
