/*
 * Hosts a web page: it loads the URL from the "Url" extra into the layout's web view and registers
 * itself with MyApplication as "WebActivity". initWebView runs before loadUrl because it binds the
 * views, the chrome client and the settings. The chrome client drives the progress bar and swaps
 * the page container for a full-screen custom view and back. A script bridge object is exposed to
 * pages under the name "AndroidTJs".
 */
package com.example.netvmeet.activity;

import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.example.netvmeet.R;
import com.example.netvmeet.FentaraSDK.AndroidConJs;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.views.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class WebActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_web_h5);

        MyApplication.registerActivity(this, "WebActivity");
        initWebView();

        String activityUrl = getIntent().getStringExtra("Url");

        try {
            // Build.VERSION.SDK is the API level as a string. From level 11 the window gets
            // hardware acceleration, and a parse failure just skips the flag.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        webView.loadUrl(activityUrl);
    }

    private void initWebView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (X5WebView) findViewById(R.id.attach_web);
        webView.setWebChromeClient(new WebChromeClient() {
            // These fields hold the full-screen state: the shown view, the container it replaced,
            // and the callback to notify when it is hidden.
            IX5WebChromeClient.CustomViewCallback customViewCallback;
            View customViewContainer;
            View customView;

            @Override
            public boolean onJsConfirm(WebView arg0, String arg1, String arg2, JsResult arg3) {
                return super.onJsConfirm(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // The bar hides at 100 and otherwise shows the current value, e.g. 40 sets the bar
                // to 40.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // Entering full screen removes the web_filechooser frame from its parent and adds
                // the supplied view to that parent. onHideCustomView reverses this with the saved
                // references.
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.web_filechooser);
                ViewGroup parent = (ViewGroup) frameLayout.getParent();
                parent.removeView(frameLayout);
                parent.addView(view);
                customView = view;
                customViewContainer = frameLayout;
                customViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // The callback is notified once and then cleared, so a second hide does not notify
                // it again. The saved container goes back into whatever parent holds the custom
                // view.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }

                if (customView != null) {
                    ViewGroup parent = (ViewGroup) customView.getParent();
                    parent.removeView(customView);
                    parent.addView(customViewContainer);
                }
            }
        });

        WebSettings webSetting = webView.getSettings();
        String ua = webSetting.getUserAgentString();
        // "Client.example" is appended with no separator, so it follows the default agent string
        // directly.
        webSetting.setUserAgentString(ua + "Client.example");

        webSetting.setDisplayZoomControls(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSavePassword(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setAllowFileAccess(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);

        // Mixed-content mode is set only from Lollipop on, where the setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(1);
        }

        webSetting.setDomStorageEnabled(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);

        AndroidConJs euAndroidConJs = new AndroidConJs(this);
        // Page scripts reach the AndroidConJs object under the name "AndroidTJs".
        webView.addJavascriptInterface(euAndroidConJs, "AndroidTJs");

        webSetting.setSavePassword(false);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

}
