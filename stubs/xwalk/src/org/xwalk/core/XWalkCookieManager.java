/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkCookieManager (Crosswalk is not served by Maven
 * Central): the WebView's android.webkit.CookieManager.
 */
package org.xwalk.core;

import android.webkit.CookieManager;

/**
 * Uses the app-wide android.webkit CookieManager singleton rather than Crosswalk's separate cookie
 * store.
 */
public class XWalkCookieManager {
    private final CookieManager cookieManager = CookieManager.getInstance();

    public void setAcceptCookie(boolean accept) {
        cookieManager.setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    public void removeAllCookie() {
        cookieManager.removeAllCookies(null);
    }

    public void flushCookieStore() {
        cookieManager.flush();
    }
}
