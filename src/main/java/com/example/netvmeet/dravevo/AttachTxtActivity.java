/*
 * Displays a local file inside a WebView by loading the pdfjs viewer page bundled in the app
 * assets, with the file's path passed as its file query parameter. The header shows the given
 * filename, and the back image closes the screen.
 */
package com.example.netvmeet.dravevo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

public class AttachTxtActivity extends BaseActivity{

    private String url;
    private WebView mWebView;
    private ImageView imgBack;
    private TextView tv_filename;
    private String filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_show_txt);
        // initView must run before loadUrl, because it finds mWebView and turns on the JavaScript
        // and file access that the viewer page relies on.
        initView();
        initListener(this);
        Intent intent=getIntent();
        url=intent.getStringExtra("path");
        filename=intent.getStringExtra("filename");
        // Without a "path" extra, nothing is loaded and the filename text is left unset.
        if(url!=null){
            // Uri.encode escapes the path so that it stays one query value. For example,
            // "/sdcard/a b.pdf" becomes "%2Fsdcard%2Fa%20b.pdf".
            mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file="+Uri.encode(url));
            tv_filename.setText(filename);
        }
    }
    private void initListener(Context context) {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity returns to whatever screen launched it.
                AttachTxtActivity.this.finish();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView);
        imgBack= (ImageView) findViewById(R.id.img_back);
        tv_filename= (TextView) findViewById(R.id.filename);
        WebSettings settings = mWebView.getSettings();
        String oldUserAgent = settings.getUserAgentString();
        // A fixed marker is appended to the default user agent with no separator between the two.
        settings.setUserAgentString(oldUserAgent + "Fentara.cc");
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSavePassword(false);
        // File access from file URLs lets the asset page, itself loaded from a file URL, read the
        // local file named in its query. Universal access from file URLs stays off.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content is allowed only on Lollipop and later, where this setting exists.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
    }


}
