package com.example.netvmeet.dravevo;

/**
 * An attachment request from the OA page (JSON read with Gson): the attachment URLs joined with
 * ",", the session cookie and the weboffice path.
 */
public class FuJianBean {
    private String fujianUrl;
    private String cookie;
    private String weboffice;

    public String getFujianUrl() {
        return fujianUrl;
    }

    public String getCookie() {
        return cookie;
    }

    public String getWeboffice() {
        return weboffice;
    }
}
