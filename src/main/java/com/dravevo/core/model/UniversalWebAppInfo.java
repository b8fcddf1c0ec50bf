package com.dravevo.core.model;

/**
 * A universal web app (uwa) package offered by the manager server.
 */
public class UniversalWebAppInfo {
    private String pkgUrl;
    private String appId;
    private String version;

    public UniversalWebAppInfo(String pkgUrl, String appId, String version) {
        this.pkgUrl = pkgUrl;
        this.appId = appId;
        this.version = version;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }
}
