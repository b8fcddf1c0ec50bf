/*
 * Hosts a web app in a WebView and bridges it to native screens and files. When the page navigates
 * to a fentara: URI, handleAppUri starts a native action (user picker, photo album, camera,
 * scanner, OA download) and records a callback id. onActivityResult sends results back by
 * evaluating page functions with that id. Downloads the page starts reach onDownloadStart; the
 * bytes are fetched with OkHttp on a background thread, Office files are converted to PDF through
 * the shared SocketClient, and the result is stored in MyApplication.previewCache before
 * AttachImageActivity opens it by key. initWebView must run before loadUrl and the lifecycle
 * callbacks, because they all dereference webView.
 */
package com.example.netvmeet.FentaraSDK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.OAWebActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.dravevo.AttachFilActivity;
import com.example.netvmeet.zxing.MipcaActivityCapture;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj12;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implementing DownloadListener lets initWebView register the activity itself, so every download
 * the page starts arrives at onDownloadStart.
 */
public class FentaraWebActivity extends AppCompatActivity implements DownloadListener {

    /**
     * File the camera app writes to for the appcamera action; onActivityResult decodes the same
     * path for request code 102, so the two must agree.
     */
    private String cameraImagePath;
    /**
     * Value from the second "&" segment of the last fentara: URI that had one; it is the second
     * argument of the page's JS callbacks, so a newer native request overwrites the id of one
     * still pending.
     */
    private String callbackId;
    /**
     * Set by onPageFinished when the loaded URL contains an entry of homeUrls; onKeyDown uses it
     * to choose between leaving the web app and walking history.
     */
    private boolean onHomePage = false;
    /**
     * Fragments registered by the page through homeadd and download; they are matched by
     * substring, not equality, and are never removed.
     */
    private ArrayList<String> homeUrls = new ArrayList<>();

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    private FentaraChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Permissions are requested with code 1, and the page loads straight away without waiting
        // for the answer.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 1);

        // The "Url" extra from the launching intent is loaded as it is; initWebView must run first
        // because it assigns webView.
        String Url = getIntent().getStringExtra("Url");
        // Registering under this name lets onKeyDown and other screens finish this instance
        // through MyApplication.finishActivity("FentaraWebActivity").
        MyApplication.registerActivity(this, "FentaraWebActivity");

        initWebView();

        webView.loadUrl(Url);
        disableFileUriExposure();
    }

    private ProgressBar progressBar;
    private FrameLayout fullscreenContainer;
    private WebView webView;

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.attach_web);
        photoFileName = System.currentTimeMillis() + ".png";
        h5Dir = Environment.getExternalStorageDirectory() + "H5/";
        // The H5 folder is created up front at a fixed path when it is missing; the result of
        // mkdirs is not checked.
        File file = new File("/storage/emulated/0/H5/");
        if (!file.exists()) {
            file.mkdirs();
        }

        chromeClient = new FentaraChromeClient();
        // Navigation hook: returning true means the WebView does not load the URL itself, because
        // a native action handles it instead.
        webView.setWebViewClient(new WebViewClient() {
            // On API 24 and later the framework calls this overload. Its super implementation
            // forwards to the String overload below, so URLs not matched here still get the
            // pay-prefix and platform checks there.
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d(TAG, "shouldOverrideUrlLoading1: start");
                Uri uri = request.getUrl();
                Log.d(TAG, "URL: " + uri.toString());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
                if (uri.toString().startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, uri));
                    return true;
                } else if (uri.getScheme().contentEquals("fentara")) {
                    handleAppUri(uri);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            // Runs directly on older API levels and through the super call above on newer ones.
            // Order matters: tel:, the fixed pay prefix and platform URLs are tested before the
            // fentara scheme, and anything unmatched is left to the WebView.
            @Override
            @SuppressLint("NewApi")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading2: start");
                Uri uri = Uri.parse(url);
                Log.d(TAG, "URL: " + uri.toString());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                if (uri.toString().startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, uri));
                    return true;
                }
                // URLs with this fixed prefix are handed, through ACTION_VIEW, to whichever
                // installed app claims them instead of being loaded.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Such URLs are parsed as intent: URIs; BROWSABLE is added and the explicit
                // component is cleared, so the page cannot aim the intent at a named component. If
                // parsing or startActivity throws, control falls through to the scheme check
                // below.
                if (isPlatformPayUrl(url)) {
                    try {
                        Intent intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (uri.getScheme().contentEquals("fentara")) {
                    Log.d(TAG, "shouldOverrideUrlLoading: fentara");
                    handleAppUri(uri);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            // Recomputes onHomePage after each load. The loop stops at the first fragment that url
            // contains (flag true); if none match, the last pass leaves it false; with an empty
            // homeUrls the previous value stays. Example: homeUrls ["/app/home"] and url
            // ".../app/home?x=1" gives true.
            @Override
            public void onPageFinished(WebView webView, String url) {
                for (String homeUrl : homeUrls) {
                    if (homeUrl != null) {
                        if (url.contains(homeUrl)) {
                            onHomePage = true;
                            break;
                        }
                    }
                    onHomePage = false;
                }

                super.onPageFinished(webView, url);
            }
        });

        webView.setWebChromeClient(chromeClient);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setEnabled(true);

        WebSettings webSettings = webView.getSettings();
        // "webclient.example" is appended to the existing user agent with no separator, which lets
        // the served pages tell that they run inside this app.
        String agent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(agent + "webclient.example");
        Log.d(TAG, "onCreate: " + agent + "webclient.example");


        // JavaScript, DOM storage, file and content access, zoom and wide-viewport layout are
        // enabled for the hosted web app, and the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some plain-http subresources on API 21
            // and later.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // Page scripts reach the methods of AndroidConJs through the global name AndroidTJs.
        AndroidConJs androidConJs = new AndroidConJs(this);
        webView.addJavascriptInterface(androidConJs, "AndroidTJs");
        webView.setDownloadListener(this);
        // This later call replaces the setSavePassword(false) above, so password saving ends up
        // enabled.
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
    }

    /**
     * Decides which URLs are opened as intents. The exact substring "platformapi/startapp" always
     * matches; above API 23 the two words may also appear apart, e.g. "platformapi?x=startapp"
     * returns true on API 24 and false on API 23.
     */
    public boolean isPlatformPayUrl(String url) {
        if (url.contains("platformapi/startapp")) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && (url.contains("platformapi") && url.contains("startapp"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drives the progress bar, the fullscreen video overlay and the file chooser, reading and
     * writing the activity's fields directly.
     */
    private class FentaraChromeClient extends WebChromeClient {
        private CustomViewCallback customViewCallback;
        private View customView;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again, so each new page load
            // brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only one custom view is shown at a time; a second request is turned down at once by
            // telling its callback that the view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            this.customView = view;
            // The overlay container is created lazily on the window's decor view at full size and
            // reused for later videos.
            if (fullscreenContainer == null) {
                fullscreenContainer = new FrameLayout(FentaraWebActivity.this);
                ((FrameLayout) getWindow().getDecorView()).addView(fullscreenContainer,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            fullscreenContainer.addView(customView);
            this.customViewCallback = callback;
            // While the custom view is up the WebView is hidden and orientation follows the
            // sensor; onConfigurationChanged then toggles the fullscreen flags.
            webView.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        @Override
        public void onHideCustomView() {

            // The WebView is made visible first, so a hide call with no custom view still restores
            // it.
            webView.setVisibility(View.VISIBLE);
            if (customView == null) {
                return;
            }

            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            // The callback saved in onShowCustomView is notified before customView is cleared, and
            // the portrait lock set in onCreate is restored.
            customViewCallback.onCustomViewHidden();
            customView = null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams
                                                 fileChooserParams) {

            // A chooser still pending is answered with null first, so the page's earlier request
            // completes instead of being left waiting.
            if (FentaraWebActivity.this.filePathCallback != null) {
                FentaraWebActivity.this.filePathCallback.onReceiveValue(null);
                FentaraWebActivity.this.filePathCallback = null;
            }

            FentaraWebActivity.this.filePathCallback = filePathCallback;
            // The chooser intent is built from the page's accept types; its result returns to
            // onActivityResult under request code 100.
            Intent intent = fileChooserParams.createIntent();

            try {
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                // With no app to handle the intent, the callback is dropped, and false tells the
                // WebView that no chooser is showing.
                FentaraWebActivity.this.filePathCallback = null;
                Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();

                return false;
            }

            return true;
        }
    }

    private final static String TAG = "FentaraWebActivity";

    private String h5Dir;
    private String photoFileName;

    /**
     * Callback for the pending file chooser on API 21 and later; set by onShowFileChooser and
     * cleared once onActivityResult answers it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Set by handleDownloadParams; dbName also prefixes previewCache keys for that path.
     */
    private String fileName;
    private String dbName;

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // URLs containing "docs.example" carry their name in Content-Disposition and their
        // database in the query string, so they go through handleDownloadParams; all others are
        // routed by URL text and MIME type.
        if (url.contains("docs.example")) {
            handleDownloadParams(contentDisposition, url, "DJ");
        } else {
            startDownload(contentDisposition, url, "下载", mimetype);
        }
    }

    /**
     * Routes a download by substrings of the URL. Archive-like names open AttachFilActivity
     * without downloading, a URL already in previewCache opens AttachImageActivity at once, and
     * anything else is fetched off the main thread.
     */
    private void startDownload(String contentDisposition, String url, String type, String mimeType) {
        if (contentDisposition.trim().length() > 0) {
            String[] dispositionParts = contentDisposition.split(";");
        }
        if (url.contains("zip") || url.contains("rar") || url.contains("vsd") || url.contains("csv")) {
            Intent openAttachFilActivity = new Intent(FentaraWebActivity.this, AttachFilActivity.class);
            startActivity(openAttachFilActivity);
            return;
        }
        // The cache key here is the URL itself. sendConvertRequest stores under dbName + fileName,
        // and this method passes "" and url, so both paths use the same key.
        if (MyApplication.previewCache != null && MyApplication.previewCache.containsKey(url)) {
            Intent openAttachImageActivity = new Intent(FentaraWebActivity.this, AttachImageActivity.class);
            openAttachImageActivity.putExtra("isHtml", true);
            openAttachImageActivity.putExtra("fileName", url);
            openAttachImageActivity.putExtra("isHtml", true);
            openAttachImageActivity.putExtra("type", "下载");
            startActivity(openAttachImageActivity);
        } else {
            Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] bytes = downloadBytes(url);
                    // Null or empty bytes (bad URL, 404, 500 or a failed read) end the thread
                    // silently; the user only sees the earlier loading toast.
                    if (null != bytes && bytes.length > 0) {
                        // PDFs are cached as downloaded; names with doc, xls or ppt are sent for
                        // conversion; anything else is cached raw. The tests look at the whole
                        // URL, so "doc" anywhere in it, such as a "/docs/" path, selects doc2pdf.
                        if (mimeType.contains("application/pdf")) {
                            MyApplication.previewCache.put(url, bytes);
                            Intent openAttachImageActivity = new Intent(FentaraWebActivity.this, AttachImageActivity.class);
                            openAttachImageActivity.putExtra("fileName", url);
                            openAttachImageActivity.putExtra("isHtml", true);
                            openAttachImageActivity.putExtra("type", type);
                            startActivity(openAttachImageActivity);
                        } else {
                            Msgobj12 sendMsgBean = new Msgobj12();
                            if (url.contains("doc") || url.contains("Doc")) {
                                sendMsgBean.data = bytes;
                                sendMsgBean.type = InfoType.doc2pdf;
                                sendConvertRequest("", url, sendMsgBean, type);
                            } else if (url.contains("xls")) {
                                sendMsgBean.data = bytes;
                                sendMsgBean.type = InfoType.xls2pdf;
                                sendConvertRequest("", url, sendMsgBean, type);
                            } else if (url.contains("ppt")) {
                                sendMsgBean.data = bytes;
                                sendMsgBean.type = InfoType.ppt2pdf;
                                sendConvertRequest("", url, sendMsgBean, type);
                            } else {
                                MyApplication.previewCache.put(url, bytes);
                                Intent openAttachImageActivity = new Intent(FentaraWebActivity.this, AttachImageActivity.class);
                                openAttachImageActivity.putExtra("fileName", url);
                                openAttachImageActivity.putExtra("isHtml", true);
                                openAttachImageActivity.putExtra("type", type);
                                startActivity(openAttachImageActivity);

                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Takes the file name from Content-Disposition and the database from the URL. Example:
     * attachment; filename="a%20b.docx" gives a%20b.docx, decoded to "a b.docx"; a URL ending
     * ?id=1&db=main gives dbName main. Without a second ";" part containing "=", nothing happens.
     */
    private void handleDownloadParams(String contentDisposition, final String url, final String type) {
        String[] dispositionParts = contentDisposition.split(";");
        if (dispositionParts.length > 1 && dispositionParts[1].contains("=")) {
            fileName = dispositionParts[1].split("=")[1].replaceAll("\"", "");
            // dbName becomes the value of the second "&" parameter; with no "&" it keeps whatever
            // an earlier call left, null at first.
            if (url.contains("&")) {
                dbName = url.split("&")[1].split("=")[1];
            }

            try {
                final String decodedName = URLDecoder.decode(fileName, "utf-8");

                // Unlike startDownload, this path also sends names containing "ceb" to
                // AttachFilActivity. Other names are previewed from the key dbName + decodedName,
                // and are downloaded first when they are not cached.
                if (!decodedName.contains("zip") && !decodedName.contains("rar") && !decodedName.contains("vsd") && !decodedName.contains("csv") && !decodedName.contains("ceb")) {
                    if (MyApplication.previewCache != null && MyApplication.previewCache.containsKey(dbName + decodedName)) {
                        Intent intent = new Intent(this, AttachImageActivity.class);
                        intent.putExtra("fileName", decodedName);
                        intent.putExtra("isHtml", true);
                        intent.putExtra("type", type);
                        intent.putExtra("dbName", dbName);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] bytes = downloadBytes(url);
                                if (null != bytes && bytes.length > 0) {
                                    Msgobj12 sendMsgBean = new Msgobj12();
                                    // The conversion type is chosen from the decoded name; doc is
                                    // tested first, so a name holding both "doc" and "xls" is
                                    // converted as a Word document.
                                    if (decodedName.contains("doc") || decodedName.contains("Doc")) {
                                        sendMsgBean.data = bytes;
                                        sendMsgBean.type = InfoType.doc2pdf;
                                        sendConvertRequest(dbName, decodedName, sendMsgBean, type);
                                    } else if (decodedName.contains("xls")) {
                                        sendMsgBean.data = bytes;
                                        sendMsgBean.type = InfoType.xls2pdf;
                                        sendConvertRequest(dbName, decodedName, sendMsgBean, type);
                                    } else if (decodedName.contains("ppt")) {
                                        sendMsgBean.data = bytes;
                                        sendMsgBean.type = InfoType.ppt2pdf;
                                        sendConvertRequest(dbName, decodedName, sendMsgBean, type);
                                    } else {
                                        MyApplication.previewCache.put(dbName + decodedName, bytes);
                                        Intent intent = new Intent(FentaraWebActivity.this, AttachImageActivity.class);
                                        intent.putExtra("fileName", decodedName);
                                        intent.putExtra("isHtml", true);
                                        intent.putExtra("type", type);
                                        intent.putExtra("dbName", dbName);

                                        startActivity(intent);

                                    }
                                }
                            }
                        }).start();
                    }
                } else {
                    Intent openAttachFilActivity = new Intent(FentaraWebActivity.this, AttachFilActivity.class);
                    startActivity(openAttachFilActivity);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the bytes, tagged with their conversion type, over the shared SocketClient. A
     * non-empty reply is cached under dbName + fileName and opened through the same extras, so
     * AttachImageActivity can rebuild the key; a null or empty reply shows a failure toast.
     */
    private void sendConvertRequest(final String dbName, final String fileName, Msgobj12 sendMsgBean, final String type) {
        SocketClient.getInstance().sendBinary(sendMsgBean, new BytesResponseCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                handleBytes(bytes);
            }

            public void handleBytes(byte[] bytes) {
                if (null != bytes && bytes.length > 0) {
                    MyApplication.previewCache.put(dbName + fileName, bytes);
                    Intent openAttachImageActivity = new Intent(FentaraWebActivity.this, AttachImageActivity.class);
                    openAttachImageActivity.putExtra("fileName", fileName);
                    openAttachImageActivity.putExtra("isHtml", true);
                    openAttachImageActivity.putExtra("type", type);
                    openAttachImageActivity.putExtra("dbName", dbName);
                    startActivity(openAttachImageActivity);
                } else {
                    Toast.makeText(FentaraWebActivity.this, "下载失败...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches synchronously with a new OkHttpClient and a fixed desktop-browser User-Agent, so it
     * must run off the main thread, as both callers do. It returns null for a malformed URL,
     * status 404 or 500, or any exception; any other status, including other errors, returns the
     * body bytes.
     */
    public final byte[] downloadBytes(String urlPath) {
        InputStream is;
        URL mURL = null;
        try {
            mURL = new URL(urlPath);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return null;
        }
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(mURL)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36")
                .build();
        // The 20 KB array is the read buffer, and is then replaced by the full copied result.
        byte[] bytes = new byte[20 * 1024];
        Response response = null;
        try {
            response = client.newCall(request).execute();
            is = response.body().byteStream();
            int code = response.code();
            if (code == 404 || code == 500) {
                return null;
            } else {
                OutputStream baos = new ByteArrayOutputStream();
                int len;
                while ((len = is.read(bytes)) != -1) {
                    baos.write(bytes, 0, len);
                }
                bytes = ((ByteArrayOutputStream) baos).toByteArray();
                return bytes;
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        } finally {
            // Closing in finally releases the connection on every path, including the early
            // 404/500 return.
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    /**
     * Handles the results of actions started from handleAppUri (101 album, 102 camera, 103 scan)
     * and from the file chooser (100, or 2 on older API levels). Images and scan text go back to
     * the page through JS calls carrying callbackId.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data == null) {
                // The camera writes to cameraImagePath through EXTRA_OUTPUT, so a 102 result is
                // handled only when it returns null data; inSampleSize 3 asks the decoder for a
                // smaller bitmap before encoding.
                if (requestCode == 102) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 3;
                    Bitmap bitmap = BitmapFactory.decodeFile(cameraImagePath, options);
                    if (bitmap == null) {
                        return;
                    }
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);//将bitmap放入字节数组流中

                    // NO_WRAP keeps the Base64 on one line, and its alphabet has no quotes or
                    // backslashes, so it can sit in a single-quoted JS literal; callbackId is
                    // escaped with JSONObject.quote.
                    String base64 = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
                    String js = "showImgTwo('" + base64 + "'," + JSONObject.quote(String.valueOf(callbackId)) + ")";
                    webView.evaluateJavascript(js, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            String result = (String) value;
                        }
                    });
                    bitmap.recycle();
                }
            } else if (requestCode == 101) {
                if (data != null) {
                    // The picked image is read through the content resolver and the stream is
                    // closed in finally even if decoding throws; the page gets JPEG data here,
                    // while the camera path sends PNG.
                    Uri uri = data.getData();
                    try {
                        InputStream in = getContentResolver().openInputStream(uri);
                        Bitmap bit;
                        try {
                            bit = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//将bitmap放入字节数组流中
                        String base64 = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
                        String js = "showImgTwo('" + base64 + "'," + JSONObject.quote(String.valueOf(callbackId)) + ")";
                        webView.evaluateJavascript(js, new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                String result = (String) value;
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestCode == 103) {
                String scanMes = data.getStringExtra("result");
                // scanned text is untrusted, so it goes in as a quoted JS string literal
                String js = "receiveScanMes(" + JSONObject.quote(String.valueOf(scanMes)) + "," + JSONObject.quote(String.valueOf(callbackId)) + ")";
                webView.evaluateJavascript(js, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        String result = (String) value;
                    }
                });
            }
        }
        // This step runs whatever the resultCode is: parseResult turns a cancelled or empty result
        // into null, and clearing filePathCallback lets the next onShowFileChooser start fresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100) {
                if (filePathCallback == null) {

                    return;
                }

                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                filePathCallback = null;
            }
        } else {
            if (requestCode == 2) {
                if (uploadMessage == null) {

                    return;
                }

                // Older API levels take a single Uri, which is null when data is missing or the
                // result was not OK.
                Uri result = data == null ? null : resultCode == RESULT_OK ?
                        data.getData() : null;
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private void disableFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView pauses and resumes with the activity, so page work such as animations stops
        // while the activity is in the background.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onHomePage) {
                MyApplication.finishActivity("FentaraWebActivity");
                MyApplication.finishActivity("WebActivity");
                return super.onKeyDown(keyCode, event);
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    MyApplication.finishActivity("LauncherActivity");
                    Intent openLauncerActivity = new Intent(FentaraWebActivity.this, LauncherActivity.class);
                    startActivity(openLauncerActivity);
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void handleAppUri(Uri uri) {
        String action = uri.getHost();
        String callbackId = "";
        String urlstr = uri.toString();
        if (urlstr.contains("&")) {
            String[] array = urlstr.split("&");
            if (array[1] != null || array[1].length() > 0) {
                callbackId = array[1].split("=")[1];
                this.callbackId = callbackId;
            }
        }
        if (action.contentEquals("getuserlist")) {
            // The user picker is started under request code 111 with fixed extras.
            Intent openSelectUserActivity = new Intent(FentaraWebActivity.this, SelectUserActivity.class);
            openSelectUserActivity.putExtra("back_text", "选人");
            openSelectUserActivity.putExtra("source", "car");
            startActivityForResult(openSelectUserActivity, 111);
            return;
        } else if (action.contentEquals("share")) {
            String title = uri.getQueryParameter("title");
            String desc = uri.getQueryParameter("desc");
            return;
        } else if (action.contentEquals("homeadd")) {
            String url = uri.getQueryParameter("url");
            Log.d(TAG, "homeadduri: " + uri.toString());
            String[] temp = uri.toString().split("url=");
            if (temp.length > 1) {
                homeUrls.add(temp[1]);
            }
        } else if (action.contentEquals("download")) {
            // Expects url=P&cookie=C&filename=F. The rest after "url=" is split on "&cookie=" into
            // P and "C&filename=F", then on "&filename=" into C and F, which go to OAWebActivity
            // as url, Cookie and filename. A missing marker returns early, but the rest is added
            // to homeUrls before these checks.
            String[] urls = uri.toString().split("url=");
            if (urls.length > 1) {
                homeUrls.add(urls[1]);
            }

            if (urls.length < 2) {
                return;
            }
            String[] filenameparmas = urls[1].split("&cookie=");
            if (filenameparmas.length < 2) {
                return;
            }
            String[] filedowns = filenameparmas[1].split("&filename=");
            if (filedowns.length < 2) {
                return;
            }
            String fileename = filedowns[1];
            String cookie = filedowns[0];
            Intent workOA = new Intent(FentaraWebActivity.this, OAWebActivity.class);
            workOA.putExtra("url", filenameparmas[0]);
            workOA.putExtra("Cookie", cookie);
            workOA.putExtra("filename", fileename);
            startActivity(workOA);
        } else if (action.contentEquals("appphotoalbum")) {
            // Gallery pick of any image type; the answer arrives under code 101.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 101);
        } else if (action.contentEquals("appcamera")) {
            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Each capture overwrites one fixed file at the external storage root; the result
            // arrives as code 102.
            cameraImagePath = Environment.getExternalStorageDirectory() + "/text.jpg";
            File imgFile = new File(cameraImagePath);
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
            startActivityForResult(takeIntent, 102);
        } else if (action.contentEquals("appscan")) {
            // The scanner's result arrives as code 103 and reaches the page through
            // receiveScanMes.
            Intent scanActivity = new Intent(FentaraWebActivity.this, MipcaActivityCapture.class);
            startActivityForResult(scanActivity, 103);
        }
    }
}
