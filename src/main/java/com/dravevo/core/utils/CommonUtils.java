package com.dravevo.core.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * The URL without the named query parameters; the rest of the URL is kept as written.
     */
    public static String removeParams(String url, String[] names) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int q = url.indexOf('?');
        if (q == -1) {
            return url;
        }
        int hash = url.indexOf('#', q);
        String query = hash == -1 ? url.substring(q + 1) : url.substring(q + 1, hash);
        String fragment = hash == -1 ? "" : url.substring(hash);
        List<String> removed = Arrays.asList(names);
        StringBuilder kept = new StringBuilder();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq == -1 ? pair : pair.substring(0, eq);
            if (removed.contains(name)) continue;
            if (kept.length() > 0) kept.append('&');
            kept.append(pair);
        }
        return url.substring(0, q) + (kept.length() > 0 ? "?" + kept : "") + fragment;
    }

    /**
     * The URL's host, or "" when it has none.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /**
     * The text without spaces, tabs and line breaks.
     */
    public static String replaceBlank(String str) {
        return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
    }
}
