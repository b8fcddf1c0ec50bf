/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkPreferences (Crosswalk is not served by Maven
 * Central). "remote-debugging" turns on WebView debugging; other keys are only kept.
 */
package org.xwalk.core;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    private static final Map<String, Boolean> values = new HashMap<>();

    public static synchronized void setValue(String key, boolean enabled) {
        values.put(key, enabled);
        if ("remote-debugging".equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    public static synchronized boolean getValue(String key) {
        Boolean value = values.get(key);
        return value != null && value;
    }
}
