/*
 * Crosswalk view that carries a two-way JavaScript bridge. registerJsBridge maps JavascriptMethod
 * names to invocations. fetchQueuedMessages asks the page's EnterBridge for its queue through
 * loadUrlWithCallback, and the JSON comes back through invokeCallback, keyed by the parsed method
 * name. Each queued message is either a reply to Java (responseId) or a call dispatched through
 * BridgeInvoker, with BridgeFallback for anything not handled. Replies go back through
 * dispatchMessage and sendToJs on the main thread. Page notices such as network state, refresh,
 * back and model loading go through yspApp.notice.
 */
package com.dravevo.core.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dravevo.core.common.bridge.BridgeFallback;
import com.dravevo.core.common.bridge.BridgeInvoker;
import com.dravevo.core.common.bridge.UrlParser;
import com.dravevo.core.common.bridge.inter.JavascriptInjectInterface;
import com.dravevo.core.common.bridge.inter.JavascriptMethod;
import com.dravevo.core.common.bridge.inter.JsCallback;
import com.dravevo.core.common.bridge.model.BridgeInvocation;
import com.dravevo.core.common.bridge.model.BridgeMessage;
import com.dravevo.core.ui.client.NavigationClient;
import com.dravevo.core.ui.client.WebUiClient;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

public class XWalkBridgeView extends XWalkView {
  private WebUiClient chromeClient;
  /**
   * Bound to the looper of the thread that constructs the view, and dispatchMessage posts replies
   * through it.
   */
  private Handler handler = new Handler();
  /**
   * Pending one-shot callbacks, keyed by a name parsed from the URL or message.
   */
  Map<String, JsCallback> callbacks = new HashMap<>();
  /**
   * Maps each JS-facing name to an invocation. Both maps are set to null in onDestroy, so no
   * bridge method may be called after it.
   */
  Map<String, BridgeInvocation> bridgeMethods = new HashMap<>();
  BridgeFallback bridgeRouter = new BridgeFallback();
  private List<BridgeMessage> startupMessages = new ArrayList<>();

  private long callbackCounter = 0;

  public XWalkBridgeView(Context context) {
    super(context);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (bridgeMethods != null) {
      bridgeMethods.clear();
      bridgeMethods = null;
    }
    if (callbacks != null) {
      callbacks.clear();
      callbacks = null;
    }
  }

  // 后退
  public boolean goBack() {
    // Moves back one step only when history has an earlier entry. A false result tells the caller
    // nothing happened.
    boolean canGoBack = super.getNavigationHistory().canGoBack();
    if (canGoBack) {
      super.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
      return true;
    }
    return false;
  }

  // 前进
  public boolean goForward() {
    boolean canGoForward = super.getNavigationHistory().canGoForward();
    if (canGoForward) {
      super.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
      return true;
    }
    return false;
  }

  /**
   * 网络连接同步通知
   *
   * @param connected 是否为WiFi网络
   */
  public void notifyNetworkConnected(boolean connected) {
    // true reports TYPE_WIFI and false reports TYPE_MOBILE. The page receives a netConnected
    // notice through a javascript: URL.
    String netType = connected ? "TYPE_WIFI" : "TYPE_MOBILE";
    loadUrl("javascript:yspApp.notice('netConnected',{netType:'" + netType + "'})");
  }

  /**
   * 网络断开同步通知
   */
  public void notifyNetworkDisconnected() {
    loadUrl("javascript:yspApp.notice('netDisconnected')");
  }

  public void notifyRefresh(ValueCallback<String> callback) {
    // evaluateJavascript returns the script's result through callback, unlike the loadUrl notices
    // above.
    evaluateJavascript("yspApp.notice('refresh');", callback);
  }

  public void notifyBack(ValueCallback<String> callback) {
    evaluateJavascript("yspApp.notice('back')", callback);
  }

  /**
   * webview注册JS交互接口
   *
   * @param obj JS交互接口
   */
  public void registerJsBridge(JavascriptInjectInterface obj) {
    Class<?> bridgeClass = obj.getClass();
    String bridgeName = bridgeClass.getCanonicalName();
    // getDeclaredMethods covers methods of any visibility declared on the object's own class, but
    // not inherited ones. An annotated name already registered, by this object or another, is
    // replaced.
    for (final Method method : bridgeClass.getDeclaredMethods()) {
      Annotation annotation = method.getAnnotation(JavascriptMethod.class);
      if (annotation != null) {
        JavascriptMethod jsMethod = (JavascriptMethod) annotation;
        Class<?>[] paramTypes = method.getParameterTypes();
        BridgeInvocation invocation = new BridgeInvocation(bridgeName, method.getName(), paramTypes, obj);
        bridgeMethods.put(jsMethod.value(), invocation);
      }
    }
  }

  private void dispatchMessage(final BridgeMessage msg) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Posting defers sendToJs to the handler's looper, which matters because sendToJs only
        // sends on the main thread.
        XWalkBridgeView.this.sendToJs(msg);
      }
    });
  }

  public void sendToJs(BridgeMessage message) {
    String messageJson = message.toJsonString();
    // The JSON is placed inside single quotes, so backslashes, quotes and line breaks are escaped.
    messageJson = messageJson.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
        .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    String javascriptCommand = String.format("javascript:EnterBridge._handleMessageFromNative('%s');", messageJson);
    // Called off the main thread, the message is dropped without error.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      loadUrl(javascriptCommand);
    }
  }

  public void invokeCallback(String message) {
    String key = UrlParser.extractHandlerName(message);
    JsCallback javascriptCallback = callbacks.get(key);
    String argumentsString = UrlParser.extractArguments(message);
    if (javascriptCallback != null) {
      javascriptCallback.onCallback(argumentsString);
      // Each callback fires at most once, and a message for an unknown name is ignored.
      callbacks.remove(key);
    }
  }

  public void loadUrlWithCallback(String url, JsCallback onReturnValue) {
    loadUrl(url);
    String key = UrlParser.extractMethodName(url);
    // The callback is registered after loadUrl and keyed by the parsed method name, so a second
    // call with the same name replaces a callback that is still pending.
    callbacks.put(key, onReturnValue);
  }

  public void loadModel(String modelName, String target, boolean isLogin) {
    String modelUrl = "javascript:yspApp.notice('loadModel',{modelURL:'xcloud2json/" + modelName.replace("adapter://", "") + "',targetURL:'" + target + "',hasAutoLogin:" + isLogin + "})";
    loadUrl(modelUrl);
  }

  public void fetchQueuedMessages() {
    // Off the main thread this does nothing. The queue JSON returns through invokeCallback, which
    // runs the callback below once.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      loadUrlWithCallback("javascript:EnterBridge._fetchQueue();", new JsCallback() {
        @Override
        public void onCallback(String jsonMessages) {

          List<BridgeMessage> messages = BridgeMessage.parseMessages(jsonMessages);

          if (messages == null) {
            return;
          }
          if (messages.size() == 0) {
            return;
          }

          for (int i = 0; i < messages.size(); i++) {
            BridgeMessage queueMsg = messages.get(i);

            String responseId = queueMsg.getResponseId();
            // A responseId marks a reply to a call made from Java; an unknown one is ignored. The
            // stored callback is not removed here.
            if (!TextUtils.isEmpty(responseId)) {
              JsCallback callback = callbacks.get(responseId);
              if (callback != null) callback.onCallback(queueMsg.getResponseData());

            } else {
              final JsCallback javascriptCallback;
              final String callbackId = queueMsg.getCallbackId();
              // When the page expects a reply, the handler's result is wrapped in a message whose
              // responseId is the callbackId and posted back through dispatchMessage. Otherwise a
              // no-op callback is used.
              if (!TextUtils.isEmpty(callbackId)) {
                javascriptCallback = new JsCallback() {
                  @Override
                  public void onCallback(String responseData) {
                    BridgeMessage queueMessage = new BridgeMessage();
                    queueMessage.setResponseId(callbackId);
                    queueMessage.setResponseData(responseData);
                    dispatchMessage(queueMessage);
                  }
                };
              } else {
                javascriptCallback = new JsCallback() {
                  @Override
                  public void onCallback(String responseData) {

                  }
                };
              }
              boolean handled = false;
              if (!TextUtils.isEmpty(queueMsg.getHandlerName())) {
                // A name with no registration passes a null invocation to BridgeInvoker. Anything
                // not reported as handled, and any message with no handler name, goes to
                // BridgeFallback with the same callback.
                handled = BridgeInvoker.getInstance().invoke(bridgeMethods
                    .get(queueMsg.getHandlerName()), queueMsg.getParams(), javascriptCallback);
              }
              if (TextUtils.isEmpty(queueMsg.getHandlerName()) || !handled) {
                bridgeRouter.respondUnknownMethod(queueMsg.getHandlerName(), queueMsg.getParams(), javascriptCallback);
              }
            }
          }
        }
      });
    }
  }

  public void setYspDownloadListener(final XWalkDownloadListener downloadListener) {
    setDownloadListener(downloadListener);
  }

  public List<BridgeMessage> getStartupMessages() {
    return startupMessages;
  }

  public WebUiClient getWebChromeClient() {
    return this.chromeClient;
  }

  public void setStartupMessages(List<BridgeMessage> startupMessages) {
    this.startupMessages = startupMessages;
  }

  public void setWebChromeClient(WebUiClient webChromeClient) {
    this.chromeClient = webChromeClient;
    // Kept for getWebChromeClient and also installed as the Crosswalk UI client.
    setUIClient(chromeClient);
  }

  public void setWebViewClient(NavigationClient navigationClient) {
    // Only installed as the resource client, not stored, unlike the UI client.
    setResourceClient(navigationClient);
  }
}
