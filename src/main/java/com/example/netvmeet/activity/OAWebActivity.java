/*
 * Downloads a file named in the intent into the app cache, using the passed cookie and the
 * WebView's user agent. It then opens the file in a PDF viewer page bundled in assets. initWebView
 * must run before downloadFile, because it binds the views and sets userAgent, which the download
 * passes along. Download results are moved to the UI thread: success loads the viewer and shows
 * the name without its extension, and failure shows the error text as a toast. Pause and resume
 * are forwarded to the WebView, and orientation changes toggle full screen.
 */
package com.example.netvmeet.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.util.DownloadUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class OAWebActivity extends AppCompatActivity {
    private String  url;
    private String  cookie;
    private String  fileName;
    private String  userAgent;
    private String  displayName;
    private WebView webView;
    private ImageView backButton;
    private TextView fileNameView;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oaweb);
        initWebView();
        url = getIntent().getStringExtra("url");
        cookie = getIntent().getStringExtra("Cookie");
        fileName = getIntent().getStringExtra("filename");
        try {
            // The filename extra arrives URL-encoded; if decoding throws, the raw value is kept.
            fileName = URLDecoder.decode(fileName,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Keeps the text before the first dot. For example, "report.v2.pdf" shows as "report", and
        // a name with no dot is shown whole.
        displayName = fileName.indexOf(".") >= 0 ? fileName.substring(0,fileName.indexOf(".")) : fileName;
        downloadFile(url, cookie, fileName,userAgent);
        setBackListener(this);
    }

    private void setBackListener(Context context) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initWebView() {
        webView = findViewById(R.id.webView);
        backButton = findViewById(R.id.img_back);
        fileNameView = findViewById(R.id.filename);
        WebSettings webSettings = webView.getSettings();
        // A fixed suffix is appended to the default user agent. The same string is stored for the
        // download request, so the WebView and the download present one identity to the server.
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(ua+"Fentara.cc");
        userAgent = ua+"Fentara.cc";
        webSettings.setDisplayZoomControls(false);
        // JavaScript is needed by the bundled viewer page.
        webSettings.setJavaScriptEnabled(true); // 设置支持javaScript脚本
        webSettings.setAllowFileAccess(true);

        webSettings.setSavePassword(false);
        // File URL access lets the viewer page under the asset path read the downloaded copy in
        // the cache directory.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //支持缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
    }

    private void downloadFile(String url,String cookie,String fileName,String agent){
        // The target is the cache directory plus the decoded file name; progress reports are
        // ignored.
        DownloadUtil.download(url, getCacheDir()+"/"+fileName, cookie,agent, new DownloadUtil.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String path) {
                // The callbacks may arrive off the main thread, so the WebView and the toast are
                // only touched through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPdf(path);
                    }
                });
            }

            @Override
            public void onError(String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OAWebActivity.this, err, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void showPdf(String path) {
        // The local path is appended unencoded as the viewer's file query parameter.
        webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file="+path);
        fileNameView.setText(displayName);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Lets the WebView pause its own processing while the activity is hidden; onResume below
        // restarts it.
        webView.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        webView.onResume();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches to full screen, and portrait switches back to forced non-full-screen.
        // This callback fires only when the activity handles orientation changes itself instead of
        // being recreated.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE://切换到横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT://切换到竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

}
