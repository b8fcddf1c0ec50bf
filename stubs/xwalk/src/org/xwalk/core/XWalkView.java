/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkView (Crosswalk is not served by Maven Central).
 * No renderer of its own: a FrameLayout holding an android.webkit.WebView that loads the URLs and
 * passes JavaScript interfaces, downloads and the Crosswalk clients' callbacks through.
 */
package org.xwalk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.chromiun.net.GURLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A FrameLayout around one android.webkit.WebView, with no Chromium renderer of its own as
 * Crosswalk has: loads, scripts and settings go straight to that WebView, and two private bridges
 * pass its WebViewClient and WebChromeClient callbacks on to whichever XWalkUIClient and
 * XWalkResourceClient are set, skipping any that is null.
 */
public class XWalkView extends FrameLayout {
    public static final int RELOAD_NORMAL = 0;
    public static final int RELOAD_IGNORE_CACHE = 1;

    private final WebView webView;
    private final XWalkSettings settings;
    private final XWalkNavigationHistory history;
    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;
    private String acceptLanguages;

    @SuppressLint("SetJavaScriptEnabled")
    public XWalkView(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new XWalkSettings(webView.getSettings());
        history = new XWalkNavigationHistory(webView);
        webView.setWebViewClient(new ResourceBridge());
        webView.setWebChromeClient(new UiBridge());
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }

    public void loadUrl(String url) {
        if (url == null) return;
        Map<String, String> headers = new HashMap<>();
        if (url.startsWith("http")) {
            // Only loads started through this method carry the header: links the page follows and
            // its subresources go out without it, whereas Crosswalk applies the accept-languages
            // setting to the whole view.
            if (!TextUtils.isEmpty(acceptLanguages)) headers.put("Accept-Language", acceptLanguages);
            headers.putAll(GURLUtils.headersForHost(Uri.parse(url).getHost()));
        }
        if (headers.isEmpty()) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    public void setDownloadListener(final XWalkDownloadListener listener) {
        webView.setDownloadListener(listener == null ? null : new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public void setUserAgentString(String userAgent) {
        webView.getSettings().setUserAgentString(userAgent);
    }

    public String getUserAgentString() {
        return webView.getSettings().getUserAgentString();
    }

    /** Sent as the Accept-Language header of top-level http(s) loads. */
    public void setAcceptLanguages(String acceptLanguages) {
        this.acceptLanguages = acceptLanguages;
    }

    public void reload(int mode) {
        // clearCache(false) drops only the in-memory cache, which all of the app's WebViews share,
        // and then reloads as usual, so disk-cached resources can still be served, unlike
        // Crosswalk's reload, which bypasses the cache.
        if (mode == RELOAD_IGNORE_CACHE) webView.clearCache(false);
        webView.reload();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void onDestroy() {
        removeView(webView);
        webView.destroy();
    }

    private final class ResourceBridge extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return resourceClient != null && resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (uiClient != null) uiClient.onPageLoadStarted(XWalkView.this, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (resourceClient != null) resourceClient.onLoadStarted(XWalkView.this, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (resourceClient != null) {
                resourceClient.onLoadFinished(XWalkView.this, url);
            }
            if (uiClient != null) uiClient.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (resourceClient != null) resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
            // WebView normally still calls onPageFinished after this error, so the UI client can
            // get FAILED and then FINISHED for one page; CANCELLED is never reported, not even
            // after stopLoading.
            if (uiClient != null) uiClient.onPageLoadStopped(XWalkView.this, failingUrl, XWalkUIClient.LoadStatus.FAILED);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (resourceClient != null) {
                resourceClient.onReceivedResponseHeaders(XWalkView.this, new XWalkWebResourceRequest(request),
                        new XWalkWebResourceResponse(errorResponse));
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (resourceClient == null) return null;
            XWalkWebResourceResponse response = resourceClient.shouldInterceptLoadRequest(XWalkView.this, new XWalkWebResourceRequest(request));
            return response == null ? null : response.toWebResourceResponse();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (resourceClient != null) {
                resourceClient.onReceivedHttpAuthRequest(XWalkView.this, new XWalkHttpAuthHandler(handler), host, realm);
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            ValueCallback<Boolean> callback = new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean proceed) {
                    if (Boolean.TRUE.equals(proceed)) handler.proceed(); else handler.cancel();
                }
            };
            if (resourceClient != null) {
                resourceClient.onReceivedSslError(XWalkView.this, callback, error);
            } else {
                callback.onReceiveValue(false);
            }
        }
    }

    private final class UiBridge extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (resourceClient != null) resourceClient.onProgressChanged(XWalkView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (uiClient != null) uiClient.onReceivedTitle(XWalkView.this, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            if (uiClient == null) return false;
            XWalkUIClient.ConsoleMessageType type;
            switch (message.messageLevel()) {
                case ERROR: type = XWalkUIClient.ConsoleMessageType.ERROR; break;
                case WARNING: type = XWalkUIClient.ConsoleMessageType.WARNING; break;
                case DEBUG: type = XWalkUIClient.ConsoleMessageType.DEBUG; break;
                case LOG: type = XWalkUIClient.ConsoleMessageType.LOG; break;
                default: type = XWalkUIClient.ConsoleMessageType.INFO; break;
            }
            return uiClient.onConsoleMessage(XWalkView.this, message.message(), message.lineNumber(), message.sourceId(), type);
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (uiClient != null) uiClient.onJavascriptCloseWindow(XWalkView.this);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return uiClient != null && uiClient.onJsConfirm(XWalkView.this, url, message, new XWalkJavascriptResult(result));
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return uiClient != null && uiClient.onJsPrompt(XWalkView.this, url, message, defaultValue, new XWalkJavascriptResult(result));
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            if (uiClient == null) return false;
            String[] types = params.getAcceptTypes();
            String acceptType = types != null && types.length > 0 ? types[0] : "";
            uiClient.openFileChooser(XWalkView.this, new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                }
            }, acceptType, params.isCaptureEnabled() ? "true" : "false");
            return true;
        }
    }
}
