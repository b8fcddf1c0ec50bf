package com.example.netvmeet.web;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dravevo.core.model.NativeEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the JS bridge. The host's WebView runs no script, so the test plays the page's part of
 * EnterBridge: it signals a queued call with a bridge URL, answers _fetchQueue with its queue, and
 * reads the reply the app sends to _handleMessageFromNative.
 */
public class BridgeTest extends BrowserBehindLicence {
    private static final String PREFIX = "javascript:EnterBridge._handleMessageFromNative('";

    /** Sends the page's queue through the bridge; returns the app's reply to each call, in order. */
    private JSONArray call(JSONObject... queue) throws Exception {
        WebView web = webView(top());
        ShadowWebView page = shadowOf(web);
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.bridge.example/__QUEUE_MESSAGE__/"));
        assertEquals("javascript:EnterBridge._fetchQueue();", page.getLastLoadedUrl());
        String fetched = "http://www.bridge.example/return/_fetchQueue/" + Uri.encode(new JSONArray(Arrays.asList(queue)).toString());
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, fetched));
        JSONArray replies = new JSONArray();
        // Each reply is posted to the main thread and loaded into the page: collect them one by one.
        String last = page.getLastLoadedUrl();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String url = page.getLastLoadedUrl();
            if (url != last && url.startsWith(PREFIX))
                replies.put(new JSONObject(url.substring(PREFIX.length(), url.length() - 3)));
            last = url;
        }
        return replies;
    }

    private static JSONObject message(String handler, String callbackId, String params) throws Exception {
        return new JSONObject().put("handlerName", handler).put("callbackId", callbackId).put("params", params);
    }

    @Test
    public void pageStoresAndReadsLocalStorageThroughTheBridge() throws Exception {
        loggedIn();
        open("http://other.example/news");
        JSONArray set = call(message("setLocalStorage", "cb_1", "{\"scope\":\"oa\",\"key\":\"k\",\"value\":\"a/b\"}"));
        assertEquals(1, set.length());
        assertEquals("cb_1", set.getJSONObject(0).getString("responseId"));
        assertEquals("succeed", set.getJSONObject(0).getString("responseData"));
        JSONArray get = call(message("getLocalStorage", "cb_2", "{\"scope\":\"oa\",\"key\":\"k\"}"));
        assertEquals("cb_2", get.getJSONObject(0).getString("responseId"));
        assertEquals("a/b", get.getJSONObject(0).getString("responseData"));
    }

    @Test
    public void unknownCallsAreAnsweredAndStrayRepliesIgnored() throws Exception {
        loggedIn();
        open("http://other.example/news");
        JSONArray replies = call(new JSONObject().put("responseId", "nobody").put("responseData", "x"),
                message("noSuchMethod", "cb_3", "{}"));
        assertEquals(1, replies.length());
        assertEquals("cb_3", replies.getJSONObject(0).getString("responseId"));
        assertTrue(replies.getJSONObject(0).getString("responseData").contains("noSuchMethod"));
    }

    @Test
    public void nativeEventsReachTheAppPage() throws Exception {
        file("web/xcloud2json/oa/manifest.json", "{\"scope\":\"oa\",\"name\":\"OA\",\"runtime_version\":\"1.0\","
                + "\"adapter_urls\":[{\"url\":\"adapter://oa/portal\",\"matcher\":[\"http://oa\\\\.example/.*\"]}]}");
        loggedIn();
        open("http://oa.example/portal");
        ShadowWebView page = page(top());
        browser.mTabFragment.postNativeEvent(new NativeEvent("resume"));
        assertEquals("javascript:window._yspNativeEventHandler('resume')", page.getLastLoadedUrl());
        // The first connectivity broadcast after the tab opened is the current state; later ones
        // are changes, told to the app page.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        browser.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ConnectivityManager) browser.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        browser.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:yspApp.notice('netDisconnected')", page.getLastLoadedUrl());
    }
}
