/*
 * Routes page loading and navigation events from a Crosswalk view to an optional
 * NavigationListener and to the bridge view. After a page finishes loading, startup messages held
 * by the bridge view are pushed to JavaScript. URLs under the bridge host are turned into callback
 * or message-queue fetches instead of navigations. Every listener call is null-checked, and the
 * base behaviour runs when no listener is set or, for HTTP auth, when the listener declines.
 */
package com.dravevo.core.ui.client;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.webkit.ValueCallback;

import com.dravevo.core.common.bridge.model.BridgeMessage;
import com.dravevo.core.ui.view.XWalkBridgeView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkView;

/**
 * 在页面跳转过程中和用户交互时的回调代理类
 */
public class NavigationClient extends BaseResourceClient {

  NavigationListener listener;
  public XWalkBridgeView yspView;
  final String encoding = "UTF-8";

  NavigationClient(XWalkBridgeView yspView, NavigationListener listener) {
    super(yspView);
    this.yspView = yspView;
    this.listener = listener;
  }

  public interface NavigationListener {
    /**
     * 页面加载进行时的监听回调，在回调中拿到进度
     */
    public void onPageProgress(int progress);

    /**
     * 页面加载出错时的回调
     */
    public void onLoadError();

    /**
     * 当将要加载Url时的回调，在url被实际加载前调用
     */
    public void onUrlLoading(String url);

    /**
     * Url被实际加载前，对其进行处理，是否拦截传入的Url
     *
     * @return true：拦截； false：不拦截
     */
    public boolean handleUrlOverride(XWalkView view, String url);

    public boolean handleNativeUrl(String url);

    public boolean handleHttpAuth(XWalkView view, XWalkHttpAuthHandler handler,
                                  String host, String realm);
  }

  @Override
  public void onLoadFinished(XWalkView view, String url) {
    super.onLoadFinished(view, url);
    // Messages queued before the page was ready are sent to JavaScript once, then cleared, so a
    // later page load does not send them again.
    if (yspView.getStartupMessages() != null) {
      for (BridgeMessage startupMessage : yspView.getStartupMessages()) {
        yspView.sendToJs(startupMessage);
      }
      yspView.setStartupMessages(null);
    }
  }

  @Override
  public void onProgressChanged(XWalkView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    if (listener != null) {
      listener.onPageProgress(newProgress);
    }
  }

  @SuppressLint("CommitPrefEdits")
  @Override
  public void onReceivedHttpAuthRequest(XWalkView view,
                                        XWalkHttpAuthHandler handler, String host, String realm) {
    // The default handler runs when no listener exists or the listener declines the request.
    if (listener == null || !listener.handleHttpAuth(view, handler, host, realm)) {
      super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
  }

  @Override
  public void onReceivedLoadError(XWalkView view, int errorCode,
                                  String description, String failingUrl) {
    // The listener hears of the error before the base handler runs.
    if (listener != null) {
      listener.onLoadError();
    }

    super.onReceivedLoadError(view, errorCode, description, failingUrl);
  }

  @Override
  public void onReceivedSslError(XWalkView view,
                                 ValueCallback<Boolean> callback, SslError error) {
    super.onReceivedSslError(view, callback, error);
  }

  @Override
  public boolean shouldOverrideUrlLoading(XWalkView view, String url) {

    // The URL is percent-decoded as UTF-8 before matching; if decoding throws, matching goes on
    // with the undecoded URL.
    try {
      url = URLDecoder.decode(url, encoding);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // The return/ prefix must be tested before the general bridge prefix, since it also starts
    // with that prefix. Both bridge cases return true, so the view does not navigate to these
    // URLs.
    if (url.startsWith("http://www.bridge.example/return/")) {
      yspView.invokeCallback(url);
      return true;
    }

    // Any other URL under the bridge host makes the bridge view fetch its queued messages.
    if (url.startsWith("http://www.bridge.example")) {
      yspView.fetchQueuedMessages();
      return true;
    }

    return super.shouldOverrideUrlLoading(view, url);
  }

}
