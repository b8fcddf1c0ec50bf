package com.dravevo.core.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dravevo.core.ui.client.ChooserClient;

/**
 * The front web view of the two-web-view mode: shows the adapted app page, while the engine runs
 * in the XWalkBridgeView behind it. Sends the same runtime notices as XWalkBridgeView.
 */
public class FaceWebView extends WebView {
    private ChooserClient faceWebChromeClient;

    @SuppressLint("SetJavaScriptEnabled")
    public FaceWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setFaceWebChromeClient(ChooserClient client) {
        this.faceWebChromeClient = client;
        setWebChromeClient(client);
    }

    public ChooserClient getFaceWebChromeClient() {
        return faceWebChromeClient;
    }

    /**
     * @param connected true for WiFi, else mobile
     */
    public void notifyNetworkConnected(boolean connected) {
        String netType = connected ? "TYPE_WIFI" : "TYPE_MOBILE";
        loadUrl("javascript:yspApp.notice('netConnected',{netType:'" + netType + "'})");
    }

    public void notifyNetworkDisconnected() {
        loadUrl("javascript:yspApp.notice('netDisconnected')");
    }

    public void notifyRefresh(ValueCallback<String> callback) {
        evaluateJavascript("yspApp.notice('refresh');", callback);
    }

    public void notifyBack(ValueCallback<String> callback) {
        evaluateJavascript("yspApp.notice('back')", callback);
    }

    public void loadModel(String modelName, String target, boolean isLogin) {
        loadUrl("javascript:yspApp.notice('loadModel',{modelURL:'xcloud2json/" + modelName.replace("adapter://", "")
                + "',targetURL:'" + target + "',hasAutoLogin:" + isLogin + "})");
    }
}
