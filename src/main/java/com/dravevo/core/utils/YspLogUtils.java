/*
 * Turns resource-loading events into structured log entries. Public start, end and error methods
 * pick a resource type and a phase flag, private helpers build a small JSON payload with the URL
 * and extras, and nativeLog hands everything to LogManager's writeLog. Each helper reads the
 * allowed log levels from XCloud2Map's config on every call, so an entry is dropped unless "debug"
 * (or "error" for failures) is allowed at that moment. Plain text logging and uploads go straight
 * to LogManager without that check.
 */
package com.dravevo.core.utils;

import com.dravevo.core.common.Callback;
import com.dravevo.core.manager.XCloud2Map;
import com.dravevo.core.manager.LogManager;

import org.json.JSONObject;

public class YspLogUtils {
    public static void adapterFileDownloadEnd(String str, String msgId, String appId) {
        // The phase flag is 0 for a start event and 1 for an end event, a pairing shared by the
        // start/end methods here.
        clientDownload("downloadAdapterFile", str, msgId, appId, 1);
    }

    public static void adapterFileDownloadError(String str, String err, String msgId, String appId) {
        downloadResError("downloadAdapterFile", str, err, msgId, appId);
    }

    public static void adapterFileDownloadStart(String str, String msgId, String appId) {
        clientDownload("downloadAdapterFile", str, msgId, appId, 0);
    }

    public static void adapterLog(String log) {
        LogManager.getInstance().recordDynamicLog(log);
    }

    /**
     * resourceType becomes writeLog's second argument (the event name) here, whereas reqRes stores
     * it inside the payload.
     */
    private static void clientDownload(String resourceType, String str, String msgId, String appId, int type) {
        // Debug events are written only when the company's allowed log levels include "debug".
        if (XCloud2Map.getInstance().getConfigInfo().getAllowedLogLevels().contains("debug")) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("url", str);
                nativeLog("debug", resourceType, obj, type, msgId, appId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void d(String log) {
        LogManager.getInstance().writeDailyLog(log);
    }

    private static void downloadResError(String resourceType, String str, String err, String msgId, String appId) {
        if (XCloud2Map.getInstance().getConfigInfo().getAllowedLogLevels().contains("error")) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("url", str);
                obj.put("message", err);
                // Errors are written with phase 1, the same flag as an end event; the "message"
                // field and the "error" level tell them apart.
                nativeLog("error", resourceType, obj, 1, msgId, appId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void localResEnd(String str, String msgId, String appId, String contentLength) {
        reqRes("localResource", str, msgId, appId, 1, contentLength);
    }

    public static void localResStart(String str, String msgId, String appId) {
        reqRes("localResource", str, msgId, appId, 0);
    }

    private static void match(String str, int type) {
        if (XCloud2Map.getInstance().getConfigInfo().getAllowedLogLevels().contains("debug")) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("url", str);
                // Match events carry no message or app context, so both ids are sent as empty
                // strings.
                nativeLog("debug", "match", obj, type, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void matchEnd(String str) {
        match(str, 1);
    }

    public static void matchStart(String str) {
        match(str, 0);
    }

    private static void nativeLog(String logData, String resourceType, JSONObject data, int type, String msgId, String appId) {
        LogManager.getInstance().writeLog(logData, resourceType, data, type, msgId, appId);
    }

    public static void netResEnd(String str, String msgId, String appId, String contentLength) {
        reqRes("networkResource", str, msgId, appId, 1, contentLength);
    }

    public static void netResStart(String str, String msgId, String appId) {
        reqRes("networkResource", str, msgId, appId, 0);
    }

    /**
     * p4 is an alias for d and writes to the daily log with no level check.
     */
    public static void p4(String debugData) {
        d(debugData);
    }

    /**
     * Network and local resources share the event name "requestResources", and the caller's
     * resourceType goes into the payload. Example: netResStart("u","m","a") writes
     * {"url":"u","resourceType":"networkResource"} with phase 0, msgId "m" and appId "a".
     */
    private static void reqRes(String resourceType, String str, String msgId, String appId, int type) {
        if (XCloud2Map.getInstance().getConfigInfo().getAllowedLogLevels().contains("debug")) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("url", str);
                obj.put("resourceType", resourceType);
                nativeLog("debug", "requestResources", obj, type, msgId, appId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The end variant adds contentLength exactly as given, as a string. Example:
     * localResEnd("u","m","a","512") writes url "u", resourceType "localResource" and
     * contentLength "512" with phase 1.
     */
    private static void reqRes(String resourceType, String str, String msgId, String appId, int type, String contentLength) {
        if (XCloud2Map.getInstance().getConfigInfo().getAllowedLogLevels().contains("debug")) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("url", str);
                obj.put("resourceType", resourceType);
                obj.put("contentLength", contentLength);
                nativeLog("debug", "requestResources", obj, type, msgId, appId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void rtFileDownloadEnd(String str, String msgId, String appId) {
        clientDownload("downloadRuntimeFile", str, msgId, appId, 1);
    }

    public static void rtFileDownloadError(String str, String err, String msgId, String appId) {
        downloadResError("downloadRuntimeFile", str, err, msgId, appId);
    }

    public static void rtFileDownloadStart(String str, String msgId, String appId) {
        clientDownload("downloadRuntimeFile", str, msgId, appId, 0);
    }

    public static void uploadLog(String str) {
        LogManager.getInstance().uploadDynamicLog(str, null);
    }

    public static void uploadLog(String str, Callback callback) {
        LogManager.getInstance().uploadDynamicLog(str, callback);
    }
}
