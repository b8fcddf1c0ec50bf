package com.example.netvmeet.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.dravevo.core.model.NativeEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JS bridge. The host's WebView runs no script, so the test plays the page's part of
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
                replies.put(new JSONObject(literal(url.substring(PREFIX.length()))));
            last = url;
        }
        return replies;
    }

    /** Reads the single-quoted script string as the page does: up to its closing quote, which must end the call. */
    private static String literal(String script) {
        StringBuilder text = new StringBuilder();
        int i = 0;
        for (char c; (c = script.charAt(i)) != '\''; i++) {
            assertTrue("line break in a script string", c != '\n' && c != '\r');
            if (c == '\\') {
                c = script.charAt(++i);
                if (c == 'n') c = '\n';
                else if (c == 'r') c = '\r';
                else if (c == 'u') {
                    c = (char) Integer.parseInt(script.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            text.append(c);
        }
        assertEquals("');", script.substring(i));
        return text.toString();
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
    public void storedValueWithQuotesComesBackWhole() throws Exception {
        loggedIn();
        open("http://other.example/news");
        call(message("setLocalStorage", "cb_1", new JSONObject().put("scope", "oa").put("key", "k").put("value", "it's \"new\"").toString()));
        JSONArray get = call(message("getLocalStorage", "cb_2", "{\"scope\":\"oa\",\"key\":\"k\"}"));
        assertEquals("it's \"new\"", get.getJSONObject(0).getString("responseData"));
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

    /** The other native calls: location and scan answered by the host, the network, removal, a picture from the album. */
    @Test
    public void nativeMethodsAnswerThroughTheHostAndTheAlbum() throws Exception {
        loggedIn();
        open("http://other.example/news");
        browser.mTabFragment.setPageLocationListener(callback -> callback.onCallback("39.9,116.4"));
        browser.mTabFragment.setQrCodeDecoderListener(callback -> callback.onCallback("A-1"));
        call(message("setLocalStorage", "cb_0", "{\"scope\":\"oa\",\"key\":\"k\",\"value\":\"v\"}"));
        JSONArray replies = call(message("getLocation", "cb_1", "{}"), message("scan", "cb_2", "{}"),
                message("getNetworkType", "cb_3", "{}"), message("submitFromWeb", "cb_4", "{}"),
                message("removeLocalStorage", "cb_5", "{\"scope\":\"oa\",\"key\":\"k\"}"),
                message("getLocalStorage", "cb_6", "{\"scope\":\"oa\",\"key\":\"k\"}"),
                message("getPicture", "cb_7", "{\"sourceType\":\"photo\",\"targetWidth\":1}"));
        assertEquals(6, replies.length());
        // Robolectric's device is on a mobile EDGE network.
        String[] expected = {"39.9,116.4", "A-1", "2g", null, "succeed", ""};
        for (int i = 0; i < 6; i++) {
            assertEquals("cb_" + (i + 1), replies.getJSONObject(i).getString("responseId"));
            if (expected[i] != null) assertEquals(expected[i], replies.getJSONObject(i).optString("responseData"));
        }
        assertTrue(replies.getJSONObject(3).getString("responseData").startsWith("我已经成功的接到你的请求"));

        // The picture is answered when the album returns it, scaled to the page's bounds.
        ShadowActivity.IntentForResult pick = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/5");
        shadowOf(browser.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(browser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(Looper.getMainLooper()).idle();
        String url = page(top()).getLastLoadedUrl();
        JSONObject reply = new JSONObject(literal(url.substring(PREFIX.length())));
        assertEquals("cb_7", reply.getString("responseId"));
        byte[] picture = Base64.decode(reply.getString("responseData"), Base64.DEFAULT);
        assertEquals(1, BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
    }
}
