/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkWebResourceResponse (Crosswalk is not served by
 * Maven Central): holds an android.webkit.WebResourceResponse.
 */
package org.xwalk.core;

import android.webkit.WebResourceResponse;

import java.io.InputStream;

/**
 * Holds one WebResourceResponse, built or passed in, that toWebResourceResponse returns unchanged.
 */
public class XWalkWebResourceResponse {
    private final WebResourceResponse response;

    XWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        response = new WebResourceResponse(mimeType, encoding, data);
    }

    XWalkWebResourceResponse(WebResourceResponse response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.getStatusCode();
    }

    WebResourceResponse toWebResourceResponse() {
        return response;
    }
}
