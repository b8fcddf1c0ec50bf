/*
 * Carries one history step's time, user names and comment as strings. It is written to a Parcel
 * and rebuilt from one, so a list of steps can travel in a Bundle.
 */
package com.example.netvmeet.newoa.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of a document's history: completion time, users and comment. Parcelable so a list can
 * be handed to the process fragment in a Bundle.
 */
public class FlowShowBean implements Parcelable {
    private String time;
    private String name;
    private String comment;

    public FlowShowBean() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: time, then name, then comment.
     * Changing one order without the other mixes up the fields.
     */
    protected FlowShowBean(Parcel in) {
        time = in.readString();
        name = in.readString();
        comment = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single beans and arrays when a Bundle is
     * unpacked.
     */
    public static final Creator<FlowShowBean> CREATOR = new Creator<FlowShowBean>() {
        @Override
        public FlowShowBean createFromParcel(Parcel in) {
            return new FlowShowBean(in);
        }

        @Override
        public FlowShowBean[] newArray(int size) {
            return new FlowShowBean[size];
        }
    };

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay the same as the read order in the Parcel constructor.
        dest.writeString(time);
        dest.writeString(name);
        dest.writeString(comment);
    }
}
