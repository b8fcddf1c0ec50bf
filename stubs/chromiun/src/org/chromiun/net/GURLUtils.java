/*
 * Stand-in for org.chromiun.net.GURLUtils, the network helper of the app's Chromium (Crosswalk)
 * build, which is not served by Maven Central. The licence checksums of the web runtime's manager
 * login need the runtime's secret, which the stand-in does not have: getSDKSum sends a plain digest
 * and checkSum never passes. setHeader keeps the per-host request headers that XWalkView adds to
 * the pages it loads.
 */
package org.chromiun.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class GURLUtils {
    private static JSONObject headers = new JSONObject();

    private GURLUtils() {
    }

    /** Hex SHA-256 of content; not keyed, so a manager server cannot accept it as the runtime's signature. */
    public static String getSDKSum(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** Verifying the server's sdk_sum needs the runtime's secret; without it the check fails. */
    public static String checkSum(String content) {
        return "check failed";
    }

    /** JSON object: host with '.' written as '-' -> object of header names and values. */
    public static synchronized void setHeader(String json) {
        try {
            headers = new JSONObject(json);
        } catch (JSONException e) {
            headers = new JSONObject();
        }
    }

    public static synchronized Map<String, String> headersForHost(String host) {
        if (host == null) return Collections.emptyMap();
        JSONObject hostHeaders = headers.optJSONObject(host.replaceAll("\\.", "-"));
        if (hostHeaders == null) return Collections.emptyMap();
        Map<String, String> result = new HashMap<>();
        Iterator<String> keys = hostHeaders.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, hostHeaders.optString(key));
        }
        return result;
    }
}
