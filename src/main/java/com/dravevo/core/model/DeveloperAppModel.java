/*
 * A parcelable pair of the URL to open and the app's path on the developer's manager, so it can
 * travel in an Intent or Bundle.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app under development, served by the developer's local manager: the URL to open and the
 * app's path on that server, ending with "/".
 */
public class DeveloperAppModel implements Parcelable {
    private String url;
    private String appPath;

    public DeveloperAppModel(String url, String appPath) {
        this.url = url;
        this.appPath = appPath;
    }

    /**
     * The field order must match writeToParcel: url first, then appPath.
     */
    private DeveloperAppModel(Parcel in) {
        url = in.readString();
        appPath = in.readString();
    }

    /**
     * Android uses this CREATOR field to rebuild instances and arrays from a parcel.
     */
    public static final Creator<DeveloperAppModel> CREATOR = new Creator<DeveloperAppModel>() {
        @Override
        public DeveloperAppModel createFromParcel(Parcel source) {
            return new DeveloperAppModel(source);
        }

        @Override
        public DeveloperAppModel[] newArray(int size) {
            return new DeveloperAppModel[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getAppPath() {
        return appPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null; Parcel writes null strings and reads them back as null.
        dest.writeString(url);
        dest.writeString(appPath);
    }
}
