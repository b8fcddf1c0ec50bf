/*
 * Holds what the manager login returns for a company: identifiers, token, log levels and server
 * addresses. The website, adapter packages and web apps are stored through setters.
 */
package com.dravevo.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The company configuration received at the manager login.
 */
public class ConfigInfo {
    private String companyId;
    private String token;
    private String deviceId;
    private String baseUrl;
    /**
     * Log levels the company wants recorded, e.g. "debug", "error".
     */
    private List<String> allowedLogLevels;
    private String managerServer;
    /**
     * False until setUseManager is called.
     */
    private boolean useManager;
    /**
     * The website defaults to an empty string and the two lists to empty lists, so these getters
     * return non-null values unless a setter is given null.
     */
    private String website = "";
    private List<AdapterInfo> adapterInfos = new ArrayList<>();
    private List<UniversalWebAppInfo> universalWebApps = new ArrayList<>();

    public ConfigInfo(String companyId, String token, String deviceId, String baseUrl, List<String> allowedLogLevels, String managerServer) {
        this.companyId = companyId;
        this.token = token;
        this.deviceId = deviceId;
        this.baseUrl = baseUrl;
        // A null list is replaced by an empty one, so getAllowedLogLevels never returns null.
        this.allowedLogLevels = allowedLogLevels != null ? allowedLogLevels : new ArrayList<String>();
        this.managerServer = managerServer;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The manager address the login went to.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public List<String> getAllowedLogLevels() {
        return allowedLogLevels;
    }

    /**
     * The company's manager server, as named in the login reply.
     */
    public String getManagerServer() {
        return managerServer;
    }

    public boolean isUseManager() {
        return useManager;
    }

    public void setUseManager(boolean useManager) {
        this.useManager = useManager;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up here.
     */
    public List<AdapterInfo> getAdapterInfos() {
        return adapterInfos;
    }

    /**
     * Replaces the list reference; the caller's list is stored as is.
     */
    public void setAdapterInfos(List<AdapterInfo> adapterInfos) {
        this.adapterInfos = adapterInfos;
    }

    public List<UniversalWebAppInfo> getUniversalWebApps() {
        return universalWebApps;
    }

    public void setUniversalWebApps(List<UniversalWebAppInfo> universalWebApps) {
        this.universalWebApps = universalWebApps;
    }
}
