package com.dravevo.core.model;

/**
 * A file download requested by a page: URL, HTTP method ("GET" or "POST"), cookie, file name and,
 * for POST, the form data as a JSON array of {"key","value"} objects.
 */
public class XDownloadModel {
    private String url;
    private String method;
    private String cookie;
    private String fileName;
    private String formData;
    private String userAgent = "";

    public XDownloadModel(String url, String method, String cookie, String fileName, String formData) {
        this.url = url;
        this.method = method;
        this.cookie = cookie;
        this.fileName = fileName;
        this.formData = formData;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getCookie() {
        return cookie;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFormData() {
        return formData;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
