/*
 * Appends a token built from the encrypted current time to a WebView's user agent string,
 * separated by a space.
 */
package com.dravevo.redcore.gateway;

import android.webkit.WebView;

public class SecurityTool {
    public static String generateAppendKey(String key) {
        return "RedCore/1.2.0 (" + AesTokenEncoder.encryptTimestamp(key) + ")";
    }

    public static void setSecureGatewayForWebView(WebView webView, String token) {
        // An invalid token key leaves the parentheses in the appended text empty instead of
        // failing.
        String userAgent = webView.getSettings().getUserAgentString() + " " + generateAppendKey(token);
        webView.getSettings().setUserAgentString(userAgent);
    }
}
