/*
 * Tencent X5 web view that loads each link followed in a page into this same view.
 */
package com.example.netvmeet.views;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/** The X5 (tbs) web view with links kept inside the view. */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true marks the URL as handled after loadUrl has been called on this
                // view.
                return true;
            }
        });
    }
}
