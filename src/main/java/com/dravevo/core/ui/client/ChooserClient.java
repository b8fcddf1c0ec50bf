/*
 * Holds the file-path callback from a WebView file chooser request and lets a listener decide
 * whether it handles the request. The listener's owner later reads the stored callback through
 * getFilePathCallback to return the chosen files.
 */
package com.dravevo.core.ui.client;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChooserClient extends WebChromeClient {

  private ValueCallback<Uri[]> filePathCallback;
  private ChooserListener listener;

  public ChooserClient(ChooserListener listener) {
    this.listener = listener;
  }

  public interface ChooserListener {
    boolean handleFileChooser();
  }

  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
    this.filePathCallback = filePathCallback;
    if (listener != null) {
      return listener.handleFileChooser();
    } else {
      // With no listener, false tells the WebView that the chooser was not handled.
      return false;
    }
  }

  public ValueCallback<Uri[]> getFilePathCallback(){
    return filePathCallback;
  }
}
