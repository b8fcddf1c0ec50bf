/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkWebResourceRequest (Crosswalk is not served by Maven
 * Central): wraps the android.webkit.WebResourceRequest.
 */
package org.xwalk.core;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * Each getter returns the answer of the wrapped android.webkit.WebResourceRequest.
 */
public class XWalkWebResourceRequest {
    private final WebResourceRequest request;

    XWalkWebResourceRequest(WebResourceRequest request) {
        this.request = request;
    }

    public Uri getUrl() {
        return request.getUrl();
    }

    public String getMethod() {
        return request.getMethod();
    }

    public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }

    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }
}
