/*
 * Adapts the web view's download callback into an XDownloadModel and hands it to the listener. The
 * model carries the cookie stored for the URL, a guessed file name and the page's user agent.
 */
package com.dravevo.core.download;

import android.content.Context;
import android.webkit.URLUtil;

import com.dravevo.core.model.XDownloadModel;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;

/**
 * Turns the web view's download requests into XDownloadModels for the listener, with the page's
 * cookie and user agent.
 */
public class YspDownloader extends XWalkDownloadListener {

    public interface DownloadListener {
        void onDownload(String url, XDownloadModel model);
    }

    private DownloadListener listener;

    public YspDownloader(Context context, DownloadListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String cookie = new XWalkCookieManager().getCookie(url);
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // The request is always a GET with no form data; a missing cookie is stored as an empty
        // string.
        XDownloadModel model = new XDownloadModel(url, "GET", cookie == null ? "" : cookie, fileName, "");
        model.setUserAgent(userAgent);
        // With no listener, the request is dropped.
        if (listener != null) {
            listener.onDownload(url, model);
        }
    }
}
