/*
 * Native handlers that web pages call through the bridge, each registered under the name given by
 * its JavascriptMethod annotation. Every handler takes the page's argument text and answers
 * through the JsCallback. Location, scanning and pictures are handed to a host listener. Local
 * storage calls go to YspSharePreUtil under a key built from scope and key, and the network type
 * comes from NetUtils.
 */
package com.dravevo.core.common.bridge.model;

import android.text.TextUtils;

import com.dravevo.core.common.bridge.inter.JavascriptInjectInterface;
import com.dravevo.core.common.bridge.inter.JavascriptMethod;
import com.dravevo.core.common.bridge.inter.JsCallback;
import com.dravevo.core.ui.view.XWalkBridgeView;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.core.utils.YspSharePreUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptInject implements JavascriptInjectInterface {

    /**
     * Implemented by the host to do the device work; it receives the callback so it can answer
     * later.
     */
    public interface OnJsInjectInteractionListener {
        void requestLocation(JsCallback callback);

        void requestScan(String jsonString, JsCallback callback);

        void requestPicture(String jsonString, JsCallback callback);
    }

    private XWalkBridgeView enterWebView;
    /**
     * May be null; handlers that need it then reply with a fixed message instead.
     */
    private OnJsInjectInteractionListener onJsInjectInteractionListener = null;

    public JavascriptInject(XWalkBridgeView enterWebView, OnJsInjectInteractionListener onJsInjectInteractionListener) {
        this.enterWebView = enterWebView;
        this.onJsInjectInteractionListener = onJsInjectInteractionListener;
    }

    /**
     * 回复一条固定消息，附带一个随机数字
     */
    @JavascriptMethod(value = "submitFromWeb")
    public void submitfFromWeb(String jsonString, JsCallback callback) {
        // Pages call this as "submitFromWeb", the annotation value; (int)(Math.random() * 10)
        // appends a digit from 0 to 9.
        callback.onCallback("我已经成功的接到你的请求，我现在就把结果传给你" + (int) (Math.random() * 10));
    }


    /**
     * 获取pic
     */
    @JavascriptMethod(value = "getPicture")
    public void getPicture(String jsonString, JsCallback callback) {
        if (onJsInjectInteractionListener != null) {
            onJsInjectInteractionListener.requestPicture(jsonString, callback);
        } else {
            callback.onCallback("native层未实现OnJsInjectInteractionListener接口");
        }
    }

    /**
     * 获取位置
     */
    @JavascriptMethod(value = "getLocation")
    public void locationBegin(String jsonString, JsCallback callback) {
        // Registered as "getLocation"; the argument text is not passed on to the listener.
        if (onJsInjectInteractionListener != null) {
            onJsInjectInteractionListener.requestLocation(callback);
        } else {
            callback.onCallback("native层未实现OnJsInjectInteractionListener接口");
        }

    }

    /**
     * 获取LocalStorage
     */
    @JavascriptMethod(value = "getLocalStorage")
    public void getLocalStorage(String jsonString, JsCallback callback) {
        // Starts empty so the finally block still sends "" when the JSON cannot be parsed.
        String result = "";
        if (TextUtils.isEmpty(jsonString)) {
            // Empty input replies "__failed__" here, whereas set and remove reply "failed".
            callback.onCallback("__failed__");
            return;
        }
        try {
            JSONObject jb = new JSONObject(jsonString);
            String key = jb.optString("key", "");
            String scope = jb.optString("scope", "");

            StringBuffer sb = new StringBuffer();
            sb.append(scope);
            sb.append("_");
            // Storage key is scope + "_" + key: {"key":"token","scope":"app1"} gives "app1_token",
            // and missing fields give "_".
            sb.append(key);

            result = YspSharePreUtil.getInstance(enterWebView.getContext().getApplicationContext()).getLocalStorage(sb.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on parse failure alike, so the page gets a reply either way.
            callback.onCallback(result);
        }


    }

    /**
     * set LocalStorage
     */
    @JavascriptMethod(value = "setLocalStorage")
    public void setLocalStorage(String jsonString, JsCallback callback) {
        if (TextUtils.isEmpty(jsonString)) {
            callback.onCallback("failed");
            return;
        }
        try {
            JSONObject jb = new JSONObject(jsonString);
            String key = jb.optString("key", "");
            String scope = jb.optString("scope", "");
            // A missing value is stored as an empty string.
            String value = jb.optString("value", "");

            StringBuffer sb = new StringBuffer();
            sb.append(scope);
            sb.append("_");
            sb.append(key);

            String ret = YspSharePreUtil.getInstance(enterWebView.getContext().getApplicationContext()).setLocalStorage(sb.toString(), value);
            // The reply is whatever text setLocalStorage returns.
            callback.onCallback(ret);
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON the reply is the exception message.
            callback.onCallback(e.getMessage());
        }
    }

    /**
     * remove LocalStorage
     */
    @JavascriptMethod(value = "removeLocalStorage")
    public void removeLocalStorage(String jsonString, JsCallback callback) {
        if (TextUtils.isEmpty(jsonString)) {
            callback.onCallback("failed");
            return;
        }
        try {
            JSONObject jb = new JSONObject(jsonString);
            String key = jb.optString("key", "");
            String scope = jb.optString("scope", "");

            StringBuffer sb = new StringBuffer();
            sb.append(scope);
            sb.append("_");
            sb.append(key);

            String ret = YspSharePreUtil.getInstance(enterWebView.getContext().getApplicationContext()).removeLocalStorage(sb.toString());
            callback.onCallback(ret);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onCallback(e.getMessage());
        }
    }

    /**
     * 获取网络状态
     */
    @JavascriptMethod(value = "getNetworkType")
    public void getNetworkType(String jsonString, JsCallback callback) {
        // Ignores jsonString; the reply is the text NetUtils reports for the view's context.
        String type = NetUtils.getNetworkType(enterWebView.getContext());
        callback.onCallback(type);
    }

    /**
     * 扫描二维码
     */
    @JavascriptMethod(value = "scan")
    public void scanQRCode(String jsonString, JsCallback callback) {
        if (onJsInjectInteractionListener != null) {
            // Registered as "scan"; the argument text goes to the listener unchanged.
            onJsInjectInteractionListener.requestScan(jsonString, callback);
        } else {
            callback.onCallback("native层未实现OnJsInjectInteractionListener接口");
        }
    }

}
