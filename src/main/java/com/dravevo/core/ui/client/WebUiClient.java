/*
 * Forwards Crosswalk UI events to an optional UiListener: window.close() from JavaScript, file
 * chooser requests, and a final progress of 100 when a page stops loading. A file chooser request
 * stores its upload callback, so the listener's owner can fetch it later with getUploadCallback
 * and deliver the picked file. Console messages and prompts keep the base behaviour.
 */
package com.dravevo.core.ui.client;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * UI client that forwards page events to a listener.
 */
public final class WebUiClient extends XWalkUIClient {

  private UiListener listener;
  private ValueCallback<Uri> uploadCallback;

  public interface UiListener {
    public void closeWindow2();

    public void onFileChooser();

    public void onPageProgress(int progress);
  }

  public WebUiClient(XWalkView view, UiListener listener) {
    super(view);
    this.listener = listener;
  }

  @Override
  public boolean onConsoleMessage(XWalkView view, String message,
                                  int lineNumber, String sourceId,
                                  ConsoleMessageType messageType) {
    return super.onConsoleMessage(view, message, lineNumber, sourceId,
        messageType);
  }

  /**
   * JS中的window.close()方法触发的事件回调
   */
  @Override
  public void onJavascriptCloseWindow(XWalkView view) {
    // Only the listener is told, and the base close handling is never invoked. With no listener
    // the call does nothing.
    if (listener != null) {
      listener.closeWindow2();
    }
  }

  @Override
  public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
    // A confirm with an empty or null message is accepted at once, so no dialog is shown and
    // confirm() in the page gets true.
    if (TextUtils.isEmpty(message)) {
      result.confirm();
      return true;
    }
    return super.onJsConfirm(view, url, message, result);
  }

  @Override
  public boolean onJsPrompt(XWalkView view, String url, String message,
                            String defaultValue, XWalkJavascriptResult result) {
    return super.onJsPrompt(view, url, message, defaultValue, result);
  }

  @Override
  public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    //页面加载结束时通知进度为100
    if (listener != null) {
      // This is sent for every stop whatever the status, so listeners see 100 even after a failed
      // or cancelled load.
      listener.onPageProgress(100);
    }
  }

  @Override
  public void openFileChooser(XWalkView view,
                              ValueCallback<Uri> uploadFile, String acceptType,
                              String capture) {
    if (listener != null) {
      // The callback is stored before notifying, so the listener can read it back through
      // getUploadCallback. Without a listener the base chooser receives the callback instead.
      uploadCallback = uploadFile;
      listener.onFileChooser();
    } else {
      super.openFileChooser(view, uploadFile, acceptType, capture);
    }
  }

  public ValueCallback<Uri> getUploadCallback() {
    return uploadCallback;
  }

}
