/*
 * Stand-in for org.chromiun.net.ProxyChangeListener of the app's Chromium (Crosswalk) build, which
 * is not served by Maven Central. getProxyConfig reads the system HTTP proxy (http.proxyHost and
 * http.proxyPort), as Chromium does when no proxy broadcast carries one.
 */
package org.chromiun.net;

import android.text.TextUtils;

public final class ProxyChangeListener {
    private ProxyChangeListener() {
    }

    public static final class ProxyConfig {
        public final String mHost;
        public final int mPort;

        public ProxyConfig(String host, int port) {
            mHost = host;
            mPort = port;
        }
    }

    /** Null when no system proxy is set. */
    public static ProxyConfig getProxyConfig() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) return null;
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException ignored) {
        }
        return new ProxyConfig(host, port);
    }
}
