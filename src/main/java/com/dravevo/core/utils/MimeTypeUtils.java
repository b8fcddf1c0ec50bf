/*
 * Maps a path or URL to a mime type from its extension. A fixed table for web assets is checked
 * first, then Android's MimeTypeMap; if neither knows the extension, the result is "".
 */
package com.dravevo.core.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeTypeUtils {

    private MimeTypeUtils() {
    }

    /**
     * The mime type of a path by its extension, or "" when unknown.
     */
    public static String getMimeType(Context context, String path) {
        String name = path;
        int cut = name.indexOf('?');
        // The query is cut off, so "app.js?v=2" still ends in "js".
        if (cut != -1) name = name.substring(0, cut);
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a directory name; for example, "/a.b/file" gives
        // "".
        if (dot == -1 || dot < name.lastIndexOf('/')) {
            return "";
        }
        // Lower-cased, so "APP.JS" matches too.
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "js":
                return "application/javascript";
            case "css":
                return "text/css";
            case "html":
            case "htm":
                return "text/html";
            case "json":
                return "application/json";
            case "svg":
                return "image/svg+xml";
            case "woff":
                return "font/woff";
            case "woff2":
                return "font/woff2";
            case "ttf":
                return "font/ttf";
        }
        // null for extensions Android does not know.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "" : type;
    }
}
