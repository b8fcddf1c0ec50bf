package com.dravevo.core.model;

/**
 * One entry of a manifest's resource_inject: a script injected into the app's start page.
 */
public class InjectMessageModel {
    private String type;
    private String position;
    private String url;

    public InjectMessageModel(String type, String position, String url) {
        this.type = type;
        this.position = position;
        this.url = url;
    }

    /**
     * The script's path inside the adapter package, or an enterplorer:// URL.
     */
    public String getUrl() {
        return url;
    }
}
