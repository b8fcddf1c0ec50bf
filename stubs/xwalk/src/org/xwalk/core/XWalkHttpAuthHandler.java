/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkHttpAuthHandler (Crosswalk is not served by Maven
 * Central): wraps the android.webkit.HttpAuthHandler of the request.
 */
package org.xwalk.core;

import android.webkit.HttpAuthHandler;

public class XWalkHttpAuthHandler {
    private final HttpAuthHandler handler;

    XWalkHttpAuthHandler(HttpAuthHandler handler) {
        this.handler = handler;
    }

    /** True unless the WebView already offered stored credentials that were refused. */
    public boolean isFirstAttempt() {
        return handler.useHttpAuthUsernamePassword();
    }

    public void proceed(String username, String password) {
        handler.proceed(username, password);
    }

    public void cancel() {
        handler.cancel();
    }
}
