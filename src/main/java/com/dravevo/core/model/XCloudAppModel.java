/*
 * Holds one app's settings as mutable fields: name, scope, start URL, user agent, accept language,
 * runtime version, manifest text, an intercept configuration and three lists of rule models.
 * String fields default to empty, so their getters return non-null unless a setter was given null.
 * The lists have no setters; callers fill them through the getters, which return the live lists.
 */
package com.dravevo.core.model;

import java.util.ArrayList;
import java.util.List;

public class XCloudAppModel {
    private String name = "";
    private String scope = "";
    private String startURL = "";
    private String userAgent = "";
    private String acceptLanguage = "";
    private String runtimeVersion = "";

    /**
     * Each getter hands out this same list object, so adding to the returned list changes the
     * model in place.
     */
    private List<RegexModel> regexModelList = new ArrayList<>();
    private List<OverrideModule> overrideModuleList = new ArrayList<>();
    private List<InjectMessageModel> injectMessageModels = new ArrayList<>();

    private String manifestContent = "";
    /**
     * Null until setInterceptModel is called, so users of getInterceptModel must check for null.
     */
    private InterceptConfig interceptModel;
    /**
     * Defaults to true, and only setAdapterSupport2WebView changes it.
     */
    private boolean adapterSupport2WebView = true;

    public void setAdapterSupport2WebView(boolean adapterSupport2WebView) {
        this.adapterSupport2WebView = adapterSupport2WebView;
    }

    public boolean isAdapterSupport2WebView() {
        return adapterSupport2WebView;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setStartURL(String startURL) {
        this.startURL = startURL;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    public List<RegexModel> getRegexModelList() {
        return regexModelList;
    }

    public List<OverrideModule> getOverrideModuleList() {
        return overrideModuleList;
    }

    public List<InjectMessageModel> getInjectMessageModels() {
        return injectMessageModels;
    }

    public void setManifestContent(String manifestContent) {
        this.manifestContent = manifestContent;
    }

    public String getManifestContent() {
        return manifestContent;
    }

    public void setInterceptModel(InterceptConfig interceptModel) {
        this.interceptModel = interceptModel;
    }

    public InterceptConfig getInterceptModel() {
        return interceptModel;
    }

    public String getName() {
        return name;
    }

    public String getScope() {
        return scope;
    }

    public String getStartURL() {
        return startURL;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }
}
