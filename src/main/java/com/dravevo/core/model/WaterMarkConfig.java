/*
 * Describes a watermark (date/time and device-ID toggles, text color, size, transparency and extra
 * text lines) that can be passed between Android components as a Parcelable. Instances come only
 * from Builder, which fills one private instance through private setters, or from CREATOR when a
 * Parcel is read. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so the two methods must change together.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkConfig implements Parcelable {
    /**
     * Read order must match writeToParcel exactly. Booleans come back as bytes, and any nonzero
     * byte counts as true.
     */
    protected WaterMarkConfig(Parcel in) {
        showDateTime = in.readByte() != 0;
        showDeviceID = in.readByte() != 0;
        wtmColor = in.readString();
        wtmTextSize = in.readInt();
        wtmTransparency = in.readFloat();
        wtmTexts = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as a single byte, 1 or 0, because the constructor reads it back
        // with readByte.
        dest.writeByte((byte) (showDateTime ? 1 : 0));
        dest.writeByte((byte) (showDeviceID ? 1 : 0));
        dest.writeString(wtmColor);
        dest.writeInt(wtmTextSize);
        dest.writeFloat(wtmTransparency);
        dest.writeStringList(wtmTexts);
    }

    /**
     * Private so that callers go through Builder; the field initializers below supply every
     * default.
     */
    private WaterMarkConfig() {

    }

    /**
     * 是否显示时间
     */
    private boolean showDateTime = false;
    /**
     * 是否显示DeviceID
     */
    private boolean showDeviceID = false;
    /**
     * 水印文字颜色
     */
    private String wtmColor = "#CDCDCD";
    /**
     * 水印文字大小
     */
    private int wtmTextSize = 50;
    /**
     * 水印透明度
     */
    private float wtmTransparency = 0.25f;

    /**
     * Holds extra watermark text lines and starts empty. Builder.setWtmTexts appends to this list
     * instead of replacing it.
     */
    private List<String> wtmTexts = new ArrayList<>();

    private void setShowDateTime(boolean showDateTime) {
        this.showDateTime = showDateTime;
    }

    private void setShowDeviceID(boolean showDeviceID) {
        this.showDeviceID = showDeviceID;
    }

    private void setWtmColor(String wtmColor) {
        this.wtmColor = wtmColor;
    }

    private void setWtmTextSize(int wtmTextSize) {
        this.wtmTextSize = wtmTextSize;
    }

    private void setWtmTexts(List<String> wtmTexts) {
        this.wtmTexts = wtmTexts;
    }

    private void setWtmTransparency(float wtmTransparency) {
        this.wtmTransparency = wtmTransparency;
    }

    /**
     * Both callbacks delegate to helpers that only wrap the Parcel constructor and the array
     * allocation.
     */
    public static final Parcelable.Creator<WaterMarkConfig> CREATOR = new Parcelable.Creator<WaterMarkConfig>() {
        @Override
        public WaterMarkConfig createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public WaterMarkConfig[] newArray(int size) {
            return createArray(size);
        }

        public WaterMarkConfig parseParcel(Parcel source) {
            return new WaterMarkConfig(source);
        }

        public WaterMarkConfig[] createArray(int size) {
            return new WaterMarkConfig[size];
        }
    };

    public boolean isShowDateTime() {
        return showDateTime;
    }

    public boolean isShowDeviceID() {
        return showDeviceID;
    }

    public String getWtmColor() {
        return wtmColor;
    }

    public int getWtmTextSize() {
        return wtmTextSize;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes to it show up in this config.
     */
    public List<String> getWtmTexts() {
        return wtmTexts;
    }

    public float getWtmTransparency() {
        return wtmTransparency;
    }


    /**
     * Mutates the single WaterMarkConfig created in its constructor. build returns that same
     * object on every call, so setters called after build still change a config already handed
     * out.
     */
    public static final class Builder {
        private WaterMarkConfig waterMarkConfig;

        public Builder() {
            waterMarkConfig = new WaterMarkConfig();
        }

        public WaterMarkConfig build() {
            return waterMarkConfig;
        }

        public Builder setShowDateTime(boolean showDateTime) {
            waterMarkConfig.setShowDateTime(showDateTime);
            return this;
        }

        public Builder setShowDeviceID(boolean showDeviceID) {
            waterMarkConfig.setShowDeviceID(showDeviceID);
            return this;
        }

        public Builder setWtmColor(String wtmColor) {
            waterMarkConfig.setWtmColor(wtmColor);
            return this;
        }

        public Builder setWtmTextSize(int wtmTextSize) {
            waterMarkConfig.setWtmTextSize(wtmTextSize);
            return this;
        }

        /**
         * Two calls accumulate, and null or empty input leaves the list unchanged. Example:
         * setWtmTexts([a]) followed by setWtmTexts([b, c]) gives [a, b, c].
         */
        public Builder setWtmTexts(List<String> wtmTexts) {
            if (wtmTexts != null && wtmTexts.size() > 0) {
                waterMarkConfig.getWtmTexts().addAll(wtmTexts);
            }
            return this;
        }

        /**
         * The value is stored as given, with no clamping.
         */
        public Builder setWtmTransparency(float wtmTransparency) {
            waterMarkConfig.setWtmTransparency(wtmTransparency);
            return this;
        }
    }

}
