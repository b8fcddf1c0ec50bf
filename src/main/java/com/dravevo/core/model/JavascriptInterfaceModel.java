/*
 * Bridge object exposed to page scripts in both a system WebView and an XWalk bridge view, since
 * every exported method has both JavascriptInterface annotations. Most UI actions are posted to a
 * Handler and carried out by a WebViewHost. The autofill getters look up an AutoLoginModel by URL
 * after stripping the _ysp_appid and _ysp_appname parameters. Messages between the two views are
 * queued in per-side Vectors until pageReadyForWebView marks that side ready. They are then
 * delivered as javascript: URLs that call yspUser.onMessage.
 */
package com.dravevo.core.model;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dravevo.core.manager.XCloud2Map;
import com.dravevo.core.ui.view.FaceWebView;
import com.dravevo.core.ui.view.XWalkBridgeView;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.YspLogUtils;

import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptInterfaceModel {
    private XWalkBridgeView nativeView;
    private WebView webView;
    private AppLaunchInfo adapterInfo;
    private WebViewHost host;
    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, and
     * every posted Runnable runs there. Bridge methods are called off that thread, which is why UI
     * work is posted.
     */
    private Handler mainHandler = new Handler();
    private boolean debug = false;
    private List<String> allowedLogLevels;
    private String targetUrl = "";
    /**
     * Computed once in the constructor; setTargetURL does not update it, and getModel and
     * getPassword use this value.
     */
    private String cleanUrl = "";
    private boolean use2WebViewFlag = false;

    private boolean webViewReady = false;
    private boolean nativeViewReady = false;
    /**
     * Both queues and both ready flags are only touched inside posted Runnables, apart from the
     * clear calls in reset and clearPendingMessages.
     */
    private Vector<String> pendingNativeMessages = new Vector<>();
    private Vector<String> pendingWebMessages = new Vector<>();

    public JavascriptInterfaceModel(String targetUrl, final XWalkBridgeView nativeView, final AppLaunchInfo adapterInfo, boolean debug, final WebViewHost host) {
        this.targetUrl = targetUrl;
        this.cleanUrl = CommonUtils.removeParams(targetUrl, new String[]{"_ysp_appid", "_ysp_appname"});
        this.nativeView = nativeView;
        this.debug = debug;
        this.adapterInfo = adapterInfo;
        this.host = host;
        // Taken from the config at construction; saveLog checks levels against this list.
        this.allowedLogLevels = XCloud2Map.getInstance().getConfigInfo().getAllowedLogLevels();
    }

    /**
     * The message is JSON-quoted and then percent-encoded so it survives inside a javascript: URL.
     * For example, pageType 0 with message hi gives javascript: yspUser.onMessage(0, %22hi%22).
     * pageType is inserted as-is.
     */
    private String buildMessageScript(String pageType, String message) {
        return "javascript: yspUser.onMessage(" + pageType + ", " + Uri.encode(JSONObject.quote(message)) + ")";
    }

    /**
     * Drops every pending posted Runnable and empties both queues, but leaves the ready flags as
     * they are.
     */
    public void reset() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (pendingNativeMessages != null) {
            pendingNativeMessages.clear();
        }

        if (pendingWebMessages != null) {
            pendingWebMessages.clear();
        }
    }

    public void setWebView(FaceWebView webView) {
        this.webView = webView;
    }

    public void setUse2WebView(boolean use2WebView) {
        this.use2WebViewFlag = use2WebView;
    }

    /**
     * True when the host finds an AutoLoginModel for the URL with the two tracking parameters
     * removed; an empty or null URL returns false.
     */
    public boolean hasAutoLogin(String currentUrl) {
        if (TextUtils.isEmpty(currentUrl)) {
            return false;
        }
        currentUrl = CommonUtils.removeParams(currentUrl, new String[]{"_ysp_appid", "_ysp_appname"});
        long now = System.currentTimeMillis();
        long duration = now - this.host.getLastAutoFillTime();
        AutoLoginModel autoLoginModel = this.host.findAutoLoginModel(currentUrl);
        return autoLoginModel != null;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    /**
     * Only the value all has any effect; it resets both ready flags and empties both queues, so
     * later messages queue until the pages report ready again.
     */
    public void clearPendingMessages(String platform) {
        if ("all".equals(platform)) {
            this.webViewReady = false;
            this.nativeViewReady = false;

            pendingNativeMessages.clear();
            pendingWebMessages.clear();
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void back() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.back2();
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void closeWindow() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.closeWindow2();
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getAdapterInfo() {
        if (this.adapterInfo == null) {
            return "";
        }

        String adapter = adapterInfo.getName();
        return TextUtils.isEmpty(adapter) ? "" : this.adapterInfo.getXCloudAppModel().getManifestContent();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getCertElementXPath(String url) {
        // Always returns the text null, whatever URL is passed.
        return "null";
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getEnterplorerVersions() {
        return this.host.getEnterplorerVersions2();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getMenu() {
        return this.host.getMenu2();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getModel() {
        if (adapterInfo == null) {
            return "";
        }

        String adapter = adapterInfo.getName();
        if (TextUtils.isEmpty(adapter)) {
            return "";
        }

        JSONObject model = new JSONObject();
        try {
            model.put("modelURL", "xcloud2json/" + adapter.replace("adapter://", ""));
            model.put("targetURL", Uri.encode(this.cleanUrl));
            model.put("hasAutoLogin", hasAutoLogin(this.cleanUrl));
        } catch (JSONException err) {
            // ignore
        }

        return model.toString();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getPassElementXPath(String url) {
        // Returns the literal text null, not an empty string, when there is no model or the XPath
        // is empty. The submit and user XPath getters follow the same rule.
        url = CommonUtils.removeParams(url, new String[]{"_ysp_appname", "_ysp_appid"});
        String item = "null";
        AutoLoginModel autoLoginModel = this.host.findAutoLoginModel(url);
        if (autoLoginModel != null) {
            String XPath = autoLoginModel.getPasswordXPath();
            if (!TextUtils.isEmpty(XPath)) {
                item = XPath;
            }
        }
        return item;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getPassword(String url) {
        url = CommonUtils.removeParams(url, new String[]{"_ysp_appname", "_ysp_appid"});
        String item = "";
        // A password is returned only when the requested URL's host matches the host of cleanUrl,
        // ignoring case. A null or different host returns an empty string.
        String targetHost = Uri.parse(this.cleanUrl).getHost();
        if (url == null || targetHost == null || !targetHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
            return item;
        }
        AutoLoginModel autoLoginModel = this.host.findAutoLoginModel(url);
        if (autoLoginModel != null) {
            String password = autoLoginModel.getPassword();
            if (!TextUtils.isEmpty(password)) {
                item = password;
                // Records when autofill last happened; only a successful password fill updates
                // this time.
                this.host.setLastAutoFillTime(System.currentTimeMillis());
            }
        }
        return item;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getSubmitElementXPath(String url) {
        url = CommonUtils.removeParams(url, new String[]{"_ysp_appname", "_ysp_appid"});
        String item = "null";
        AutoLoginModel autoLoginModel = this.host.findAutoLoginModel(url);
        if (autoLoginModel != null) {
            String button = autoLoginModel.getSubmitBtnXPath();
            if (!TextUtils.isEmpty(button)) {
                item = button;
            }
        }
        return item;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getUserElementXPath(String url) {
        url = CommonUtils.removeParams(url, new String[]{"_ysp_appname", "_ysp_appid"});
        String item = "null";
        AutoLoginModel autoLoginModel = this.host.findAutoLoginModel(url);
        if (autoLoginModel != null) {
            String userName = autoLoginModel.getUserNameXPath();
            if (!TextUtils.isEmpty(userName)) {
                item = userName;
            }
        }
        return item;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getUserInfo() {
        // Reads a stored string from the app's private preferences through the native view's
        // context, and returns an empty string when nothing is stored.
        return this.nativeView.getContext().getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE).getString("user_info_for_webview", "");
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getUsername(String url) {
        url = CommonUtils.removeParams(url, new String[]{"_ysp_appname", "_ysp_appid"});
        long now = System.currentTimeMillis();
        long duration = now - this.host.getLastAutoFillTime();
        String item = "";
        AutoLoginModel autoLoginModel = this.host.findAutoLoginModel(url);
        if (autoLoginModel != null) {
            String userName = autoLoginModel.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                item = userName;
            }
        }
        return item;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void hideLoading() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.hideLoading2();
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean isDebug() {
        return this.debug;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void jsBridgeReturnUrl(String url) {
        // The return prefix is checked first because it also starts with the base bridge prefix.
        // Return URLs go to invokeCallback on the calling thread, other bridge URLs make the
        // native view fetch its queued messages on the handler thread, and any other URL is
        // ignored.
        if (url.startsWith("http://www.bridge.example/return/")) {
            this.nativeView.invokeCallback(url);
            return;
        }

        if (url.startsWith("http://www.bridge.example")) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    nativeView.fetchQueuedMessages();
                }
            });
        }
    }

    @Deprecated
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void loadFinished() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.onLoadFinished2();
            }
        });
    }

    /**
     * Implemented by the screen that hosts the views; the posted bridge methods call these on the
     * handler thread.
     */
    public interface WebViewHost {
        void onLoadFinished2();

        void setLastAutoFillTime(long lastAutoFillTime);

        void refresh2(String url);

        void back2();

        void showLoading2(String message);

        void hideLoading2();

        void openWindow2(String url);

        void closeWindow2();

        void openDocument2(String document);

        long getLastAutoFillTime();

        AutoLoginModel findAutoLoginModel(String url);

        String getMenu2();

        String getEnterplorerVersions2();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void openDocument(final String path) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.openDocument2(path);
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void openWindow(String url) {
        // Unlike the other UI actions, this calls the host directly on the bridge calling thread
        // without posting.
        this.host.openWindow2(url);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void pageReadyForWebView(final String supportedPlatforms) {
        // A value of 0 marks the native side ready and replays pendingNativeMessages into
        // nativeView. Any other value marks the web side ready and replays pendingWebMessages into
        // webView. The same value is passed on as the page type.
        if (supportedPlatforms.equals("0")) {
            // Pending messages for NativeView
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    nativeViewReady = true;
                    for (String message : pendingNativeMessages) {
                        nativeView.loadUrl(buildMessageScript(supportedPlatforms, message));
                    }
                }
            });
        } else {
            // Pending messages for webView
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webViewReady = true;
                    for (String message : pendingWebMessages) {
                        webView.loadUrl(buildMessageScript(supportedPlatforms, message));
                    }
                }
            });
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void postMessage(String supportedPlatforms, String message) {
        sendMessage(supportedPlatforms, message);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void postMessageToNative(String supportedPlatforms, String message) {
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void refresh(final String source) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.refresh2(source);
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void saveLog(String message) {
        try {
            JSONObject data = new JSONObject(message);
            String logLevel = data.optString("level", "info");
            if (this.allowedLogLevels.contains(logLevel)) {
                YspLogUtils.adapterLog(message);
            }
        } catch (JSONException err) {
            // ignore
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void sendMessage(final String supportedPlatforms, final String message) {
        // A value of 0 sends to webView and any other value sends to nativeView. A message is
        // delivered at once if that side is ready and queued otherwise; for example, sendMessage 0
        // with x before the web side is ready adds x to pendingWebMessages.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (supportedPlatforms.equals("0")) {
                    if (webViewReady) {
                        webView.loadUrl(buildMessageScript(supportedPlatforms, message));
                    } else {
                        pendingWebMessages.add(message);
                    }
                } else {
                    if (nativeViewReady) {
                        nativeView.loadUrl(buildMessageScript(supportedPlatforms, message));
                    } else {
                        pendingNativeMessages.add(message);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void setTargetURL(String targetUrl) {
        // Only targetUrl changes; cleanUrl keeps the value derived in the constructor.
        this.targetUrl = targetUrl;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void showLoading() {
        // Uses a fixed default loading text.
        showLoading("加载中，请稍候...");
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void showLoading(final String message) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.showLoading2(message);
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean use2WebView() {
        // Reports the flag last set through setUse2WebView; it is false until then.
        return this.use2WebViewFlag;
    }
}
