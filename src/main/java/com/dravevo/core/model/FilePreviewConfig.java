/*
 * Holds the file preview settings: the preview type, a proxy host and port, a document conversion
 * server, whether an external previewer is used, and a map of custom suffix mappings. Code
 * elsewhere fills it through the nested Builder, whose build returns the object it has been
 * changing. It is Parcelable, so it can travel in Intents or Bundles. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order.
 */
package com.dravevo.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class FilePreviewConfig implements Parcelable {
    public static final int TYPE_MOBILE_DOWNLOAD_PREVIEW = 0; // 本地下载预览
    public static final int TYPE_ONLINE_PREVIEW = 1; // 在线预览

    /**
     * Rebuilds instances through the private Parcel constructor; newArray only allocates the
     * array.
     */
    public static final Creator<FilePreviewConfig> CREATOR = new Creator<FilePreviewConfig>() {
        @Override
        public FilePreviewConfig createFromParcel(Parcel source) {
            return new FilePreviewConfig(source);
        }

        @Override
        public FilePreviewConfig[] newArray(int size) {
            return new FilePreviewConfig[size];
        }
    };

    private int type; // 预览类型
    private String proxyIP; // 设置文件预览接口 HOST
    private int proxyPort; // 设置文件预览接口 PORT
    private String docConvertServer; // 文档转换地址
    /**
     * Stays false unless the builder sets it.
     */
    private boolean isExternalPreview = false; // 外部预览，false:使用 SDK 自带的预览
    /**
     * 自定义文件预览后缀映射
     */
    private HashMap<String, String> docTypes = new HashMap<>();

    /**
     * Private so that instances come only from Builder or CREATOR. proxyIP starts as an empty
     * string, while docConvertServer stays null until it is set.
     */
    private FilePreviewConfig() {
        proxyIP = "";
    }

    /**
     * The read order type, docConvertServer, external flag byte, proxyIP, proxyPort, docTypes has
     * to match writeToParcel; swapping two reads would put values into the wrong fields.
     */
    private FilePreviewConfig(Parcel in) {
        type = in.readInt();
        docConvertServer = in.readString();
        isExternalPreview = in.readByte() != 0;
        proxyIP = in.readString();
        proxyPort = in.readInt();
        // Replaces the default empty map with whatever was read from the parcel.
        docTypes = in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * The setters are private, so after build only setDocTypes can change an instance from
     * outside.
     */
    private void setDocConvertServer(String docConvertServer) {
        this.docConvertServer = docConvertServer;
    }

    private void setExternalPreview(boolean externalPreview) {
        isExternalPreview = externalPreview;
    }

    private void setProxyIP(String proxyIP) {
        this.proxyIP = proxyIP;
    }

    private void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    private void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }


    public String getDocConvertServer() {
        return docConvertServer;
    }

    /**
     * Returns the map itself, so changes the caller makes show up in this config.
     */
    public HashMap<String, String> getDocTypes() {
        return this.docTypes;
    }

    public String getProxyIP() {
        return proxyIP;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public int getType() {
        return type;
    }

    public boolean isExternalPreview() {
        return isExternalPreview;
    }

    public void setDocTypes(HashMap<String, String> docTypes) {
        this.docTypes = docTypes;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(docConvertServer);
        // The boolean is written as a byte, 1 or 0, and read back as not equal to 0.
        dest.writeByte((byte) (isExternalPreview ? 1 : 0));
        dest.writeString(proxyIP);
        dest.writeInt(proxyPort);
        dest.writeMap(docTypes);
    }

    /**
     * Each Builder owns one FilePreviewConfig. Every setter writes straight into it, so there is
     * no copy step at build time.
     */
    public static class Builder {
        private FilePreviewConfig filePreviewConfig;

        public Builder() {
            filePreviewConfig = new FilePreviewConfig();
        }

        /**
         * Calling build again returns the same object, and setters used after build still change
         * that already-returned config.
         */
        public FilePreviewConfig build() {
            return filePreviewConfig;
        }
        public Builder setDocConvertServer(String docConvertServer) {
            filePreviewConfig.setDocConvertServer(docConvertServer);
            return this;
        }

        public Builder setExternalPreview(boolean externalPreview) {
            filePreviewConfig.setExternalPreview(externalPreview);
            return this;
        }

        /**
         * The host and port are set together; before this is called, proxyIP is an empty string
         * and proxyPort is 0.
         */
        public Builder setFilePreviewServerProxy(String proxyIP, int proxyPort) {
            filePreviewConfig.setProxyIP(proxyIP);
            filePreviewConfig.setProxyPort(proxyPort);
            return this;
        }

        public Builder setType(int type) {
            filePreviewConfig.setType(type);
            return this;
        }

        public Builder setDocTypes(HashMap<String, String> docTypes) {
            filePreviewConfig.setDocTypes(docTypes);
            return this;
        }
    }
}
