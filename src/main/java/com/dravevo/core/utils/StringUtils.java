package com.dravevo.core.utils;

import android.net.Uri;
import android.text.TextUtils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The file name of a package download URL, its last path segment: ".../pkg/demo-1.0.0.zip"
     * gives "demo-1.0.0.zip". Empty when the URL has no path.
     */
    public static String getZipPkgDownloadUrlFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }
}
