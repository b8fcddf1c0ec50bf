package com.dravevo.core.model;

/**
 * An adapter package: as offered by the manager server (download URL, appId, version) or as
 * recorded after installing (version, package directory name).
 */
public class AdapterInfo {
    private String downloadUrl = "";
    private String appId = "";
    private String version = "";
    private String pacName = "";

    public AdapterInfo(String downloadUrl, String appId, String version) {
        this.downloadUrl = downloadUrl;
        this.appId = appId;
        this.version = version;
    }

    public AdapterInfo(String version, String pacName) {
        this.version = version;
        this.pacName = pacName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public String getPacName() {
        return pacName;
    }
}
