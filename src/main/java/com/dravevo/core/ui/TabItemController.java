/*
 * Drives one browser tab: builds its views, decides how the tab's URL is loaded, and relays
 * web-view callbacks to a Host supplied by the owner. initViews creates an XWalkBridgeView and
 * routes the URL to a downloaded universal app, a forced PC page, or loadApp. loadApp resolves an
 * adapter manifest off the main thread and then loads either a plain page or an adapter engine
 * page. In two-webview mode a FaceWebView shows the app while the XWalk view runs the engine, and
 * later reloads, network events, back checks and captures prefer faceWebView when it is set.
 * RxJava work is kept in one CompositeDisposable that destroy clears.
 */
package com.dravevo.core.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.core.R;
import com.dravevo.core.common.AdapterMatchException;
import com.dravevo.core.common.AppManifestLoader;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.common.bridge.inter.JavascriptInjectInterface;
import com.dravevo.core.common.bridge.inter.JsCallback;
import com.dravevo.core.common.bridge.model.JavascriptInject;
import com.dravevo.core.manager.RuntimeAppLoader;
import com.dravevo.core.manager.UwaAppLoader;
import com.dravevo.core.manager.XCloud2Map;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.AutoLoginModel;
import com.dravevo.core.model.CookieModel;
import com.dravevo.core.model.DeveloperAppModel;
import com.dravevo.core.model.JavascriptInterfaceModel;
import com.dravevo.core.model.RequestHeaderSSOModel;
import com.dravevo.core.model.XCloudAppModel;
import com.dravevo.core.model.XCloudJsModel;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.model.AppLaunchInfo;
import com.dravevo.core.model.RegexModel;
import com.dravevo.core.ui.client.ChooserClient;
import com.dravevo.core.ui.client.LocalResourceWebViewClient;
import com.dravevo.core.ui.client.NavigationClient;
import com.dravevo.core.ui.client.SimpleClient;
import com.dravevo.core.ui.client.WebUiClient;
import com.dravevo.core.ui.client.XCloudResourceClient;
import com.dravevo.core.ui.view.FaceWebView;
import com.dravevo.core.ui.view.XWalkBridgeView;
import com.dravevo.core.download.YspDownloader;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.SystemUtils;
import com.dravevo.core.utils.ViewUtils;
import com.dravevo.core.utils.YspLogUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.chromiun.net.GURLUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

/**
 * Implements the listener interfaces of the JavaScript bridge and the web clients, so page-side
 * requests reach this object and are mostly forwarded to host. A Host must be set for nearly every
 * path, since many methods call it without a null check.
 */
public final class TabItemController implements View.OnClickListener, JavascriptInject.OnJsInjectInteractionListener, JavascriptInterfaceModel.WebViewHost,
        WebUiClient.UiListener, NavigationClient.NavigationListener, ChooserClient.ChooserListener{
    /**
     * Client for adapter and plain page loads; loadPcPage installs simpleClient instead.
     */
    private XCloudResourceClient webViewClient;
    private WebUiClient chromeClient;
    private Context context;
    /**
     * URL the tab was opened with; it stays fixed and drives routing in initViews, canHandleUrl
     * and getCurrentUrl.
     */
    private String url = "";
    /**
     * Set by setUrlField; when non-empty, resolveAppModel tries the app with this scope before the
     * full app list, so it must be set before initViews.
     */
    private String scope = "";
    private View contentView;
    private View failureView;
    private XWalkBridgeView webView;

    /**
     * Set by onLoadError and cleared when the failure view is clicked.
     */
    private boolean failureShown = false;

    /**
     * Each load path adds one web view here: faceWebView in two-webview mode, webView otherwise.
     */
    private FrameLayout webViewHolder;

    private Host host;

    private RelativeLayout errorContainer;
    private TextView closeButton;
    private TextView openPcButton;
    private TextView reloadButton;
    private TextView errorMsgView;
    private View loadingView;// 加载转圈
    private TextView loadingText;
    private ImageView loadingIcon;
    /**
     * Bridge object registered under YSP_JS_INTERFACE_NAME; each load method creates a new one,
     * and in two-webview mode it is pointed at faceWebView.
     */
    private JavascriptInterfaceModel jsInterface;
    /**
     * Text size in percent applied to both views; 100 is the default.
     */
    private int textZoom = 100;
    /**
     * Engine page URL built in loadAdapterPage, query string included.
     */
    private String engineUrl = "";
    private String appUrl = "";

    private WebUiClient simpleChromeClient;
    private SimpleClient simpleClient;

    /**
     * Holds every subscription started here so destroy can cancel them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by setCurrentUrl and applied only in initViews, so it has to be set beforehand.
     */
    private String userAgent;
    /**
     * Non-null once an adapter page has been loaded; many methods branch on it to choose adapter
     * behaviour over plain-page behaviour.
     */
    private AppLaunchInfo adapter;
    /**
     * Created only in two-webview mode; null for plain pages and single-view adapters.
     */
    private FaceWebView faceWebView;

    /**
     * Callbacks the owner supplies for navigation, native features and configuration. Several
     * return a boolean saying whether the owner took over, and this class falls back to its own
     * handling when it did not.
     */
    interface Host {

        void updateProgress(@NonNull TabItemController tabItem, int newProgress);

        long optLastSSOTime();

        void updateLastSSOTime(long time);

        ArrayList<RequestHeaderSSOModel> getRequestHeaderSSOModels();

        void yspDownload(TabItemController tabItem, String url, XDownloadModel downloadModel);

        void scanQRCode(JsCallback jsCallback);

        void locationBegin(JsCallback jsCallback);

        ArrayList<CookieModel> getCookieModels();

        List<JavascriptInjectInterface> getJavascriptInterfaces();

        void tabItemBack(@NonNull TabItemController tabItem);

        void onCloseWindow(TabItemController item);

        void getPicture(String stringFromPage, JsCallback jsCallback);

        void openNewWebViewLoadUrl(String url);

        boolean shouldWebLoadUrlSelf(XWalkView view, String url);

        boolean onEnterHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm);

        boolean isDebugMode();

        String getUrlToken(String host);

        void onWebViewUrlChanged(String url, @NonNull TabItemController item);

        void onOpenFileChooser();

        boolean onShowFileChooser();

        void onOpenDocumentFile(String url);

        List<XCloudJsModel> getXCloudJsModels();

        DeveloperAppModel getDeveloperAppModel();

        String getMenu();

        AutoLoginModel getAutoLoginConfig(String url);

        String getGlobalRTVersion();

        String getSecurityGatewayKey();

        boolean showAdapterLoading(String parseStringFromJsMessage);

        boolean hideAdapterLoading();

        boolean shouldHandleNoMatcherUrlFromOpenWindow(String webLoadUrl);

        boolean isOpen2WebView();
    }


    /**
     * Only stores its arguments; the views and the web view are created later by initViews.
     */
    TabItemController(Context context, String url, int textZoom, Host host) {
        this.context = context;
        this.url = url;
        this.textZoom = textZoom;
        this.host = host;
    }

    /**
     * Loads url as an ordinary page with XCloudResourceClient and no adapter. Clients and bridges
     * are installed before loadUrl so the first load already sees them, and cookies are pushed
     * first for the same reason.
     */
    private void loadPlainUrl() {
        boolean debug = host.isDebugMode();
        jsInterface = new JavascriptInterfaceModel(url, webView, null, debug, this);
        webView.addJavascriptInterface(jsInterface, YSP_JS_INTERFACE_NAME);
        addJsInterfacesAndInjects(webView);

        webViewClient = new XCloudResourceClient(webView ,url, null, this);
        DeveloperAppModel developerAppModel = host.getDeveloperAppModel();
        if (developerAppModel != null) {
            webViewClient.setDeveloperApp(developerAppModel);
        }

        webView.setWebViewClient(webViewClient);

        chromeClient = new WebUiClient(this.webView, this);
        webView.setWebChromeClient(chromeClient);

        String normalUrl = url;
        if ( isEnterplorerScheme(normalUrl)) {
            String[] params = {"_ysp_appid", "_ysp_appname"};
            normalUrl = CommonUtils.removeParams(normalUrl, params);
        }

        syncCookies();

        notifyProxyChanged();
        if (!isEnterplorerScheme(normalUrl)) {
            normalUrl = appendUrlToken(normalUrl);
        }
        webView.loadUrl(normalUrl);
        webViewHolder.addView(webView);
    }

    /**
     * Broadcasts a fixed action with no extras; most load paths send it just before loadUrl.
     */
    private void notifyProxyChanged() {
        Intent intent = new Intent("com.dravevo.PROXY_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * Copies the host's cookie list into the XWalk cookie store. Entries with an empty URL or
     * cookie string are skipped, and a null list does nothing.
     */
    private void syncCookies() {
        ArrayList<CookieModel> cookieModels = host.getCookieModels();
        if (cookieModels != null) {
            XWalkCookieManager cookieManager = new XWalkCookieManager();
            cookieManager.setAcceptCookie(true);
            for (CookieModel model: cookieModels) {
                String cookieUrl = model.getUrl();
                String cookieStr = model.getCookieStr();

                if (!TextUtils.isEmpty(cookieUrl) &&
                        !TextUtils.isEmpty(cookieStr)) {
                    cookieManager.setCookie(cookieUrl, cookieStr);
                }
            }
        }
    }

    /**
     * With a face view, reload goes through reloadTabWithAll so both views are handled; otherwise
     * only the XWalk page is asked.
     */
    private void reloadOnNativeCheck() {
        if (adapter != null && faceWebView != null) {
            reloadTabWithAll();
        } else {
            checkPageAndReload();
        }
    }

    private void checkPageAndReload() {
        // Asks the page first. Only a reply of exactly "true" counts as the page handling the
        // refresh itself; any other reply, including an empty or null one, reloads the XWalk view.
        this.webView.notifyRefresh(new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (TextUtils.isEmpty(value) || !"true".equals(value)) {
                    reloadWebView();
                }
            }
        });
    }

    @TargetApi(19)
    private void reloadTabWithAll() {
        // Same handshake as checkPageAndReload but asked of faceWebView; a reply other than "true"
        // reloads both views through the "all" action, which also clears pending bridge messages.
        if (adapter != null && faceWebView != null) {
            faceWebView.notifyRefresh(new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (TextUtils.isEmpty(value) || !"true".equals(value)) {
                        handleReloadAction("all");
                    }
                }
            });
        }
    }
    private void reloadWebView() {
        webView.reload(XWalkView.RELOAD_NORMAL);
    }

    /**
     * Does nothing unless a face view exists, so "face" and "all" actions are harmless in
     * single-view mode.
     */
    private void reloadTab() {
        if (adapter != null && faceWebView != null) {
            faceWebView.reload();
        }
    }

    /**
     * Builds the reply handler for setJsCallbackFromView. It calls back2 only when the adapter's
     * runtime version is strictly newer than 2.1.9 and the page did not answer "true". The version
     * loses a leading caret and any suffix from the first dash, then is compared part by part:
     * "^2.2.0-beta" becomes 2.2.0; 2 equals 2, then 2 exceeds 1, so it counts as newer. A version
     * with a different number of parts, such as "2.1", never counts.
     */
    private ValueCallback<String> createRuntimeVersionCallback() {
        return new ValueCallback<String> () {
            @Override
            public void onReceiveValue(String value) {
                boolean compareVersion = false;
                if (adapter != null) {
                    String currentVersion = adapter.getXCloudAppModel().getRuntimeVersion();
                    if (currentVersion.startsWith("^")) {
                        currentVersion = currentVersion.replace("^", "");
                    }
                    // Cuts a suffix: "3.0.1-rc" becomes "3.0.1".
                    int doubleIndex = currentVersion.indexOf("-");
                    if (doubleIndex != -1) {
                        currentVersion = currentVersion.substring(0, doubleIndex);
                    }
                    String[] currentV = currentVersion.split("\\.");
                    String[] currenRTV = "2.1.9".split("\\.");
                    if (currentV.length == currenRTV.length) {
                        // Stops at the first unequal part; an equal version like 2.1.9 leaves
                        // compareVersion false.
                        for (int i = 0; i < currentV.length; i++) {
                            int cuv = Integer.parseInt(currentV[i]);
                            int rtv = Integer.parseInt(currenRTV[i]);
                            if (cuv > rtv) {
                                compareVersion = true;
                                break;
                            } else if (cuv == rtv) {
                                continue;
                            } else {
                                break;
                            }
                        }
                    }
                }
                // Empty and non-"true" replies are handled the same way, so only "true" prevents
                // the back action.
                if (compareVersion ) {
                    if (TextUtils.isEmpty(value)) {
                        back2();
                    } else if (!"true".equals(value)) {
                        back2();
                    }
                }
            }
        };
    }

    /**
     * 保存控件
     *
     * @param v 需要保存的控件
     * @return 返回的保存是图片路径，如果失败则返回 "";
     */
    private String captureViewToFile(View v) {
        // The drawing cache is built before it is read. The bitmap is written as a JPEG at quality
        // 5 into the cache directory, named after the current time in milliseconds, and then the
        // bitmap is recycled and the cache dropped.
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        if (bitmap != null) {
            try {
                String path = context.getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
                FileOutputStream out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 5, out);
                out.close();
                bitmap.recycle();
                v.destroyDrawingCache();
                return path;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Takes the XWalk content from the bitmap of its inner TextureView and writes the same kind of
     * low-quality JPEG. Returns an empty string when no TextureView or bitmap is found or when
     * writing fails.
     */
    private String captureXWalkToFile(XWalkView v) {
        TextureView textureView = ViewUtils.findXWalkTextureView(v);
        if (textureView != null) {
            Bitmap bitmap = textureView.getBitmap();
            if (bitmap != null) {
                try {
                    String path = context.getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
                    FileOutputStream out = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 5, out);
                    out.close();
                    bitmap.recycle();
                    return path;
                } catch (Exception e) {
                    e.printStackTrace();
                    return  "";
                }
            }
        }
        return "";
    }


    /**
     * Registers only the host's XCloudJsModel objects on a plain WebView. Unlike
     * addJsInterfacesAndInjects it registers no inject bridges, and this is the variant the face
     * view gets.
     */
    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void addJsInterfaces(WebView webView) {
        List<XCloudJsModel> xCloudJsModels = host.getXCloudJsModels();
        for (XCloudJsModel model: xCloudJsModels) {
             webView.addJavascriptInterface(model.getObject(), model.getObjName());
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void loadAdapterPage(@NonNull AppLaunchInfo info) {
        // Token-appended URL; it feeds the bridge and, with the internal app parameters removed,
        // the targetURL query value.
        String targetUrl = appendUrlToken(url);

        // A host-wide runtime version replaces the manifest's version before anything reads it,
        // isTwoWebViewMode included.
        String globalRTVersion = host.getGlobalRTVersion();
        if (!TextUtils.isEmpty(globalRTVersion)) {
            info.getXCloudAppModel().setRuntimeVersion(globalRTVersion);
        }
        // Set before the bridge and clients are built, so they and later callbacks see adapter
        // mode.
        adapter = info;
        boolean debug = host.isDebugMode();
        jsInterface = new JavascriptInterfaceModel(targetUrl, webView, adapter, debug, this);
        webView.addJavascriptInterface(jsInterface, YSP_JS_INTERFACE_NAME);
        addJsInterfacesAndInjects(webView);

        webViewClient = new XCloudResourceClient(webView, url, info, this);
        webView.setWebViewClient(webViewClient);

        chromeClient = new WebUiClient(this.webView, this);
        webView.setWebChromeClient(chromeClient);

        Uri uri = Uri.parse(url);
        if (uri != null) {
            String manifestUA = info.getXCloudAppModel().getUserAgent();
            String defaultUA = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/45.0.2454.101 Chrome/45.0.2454.101 Safari/537.36 Enterplorer-android/" + getEnterplorerVersions2();
            YspLogUtils.d("manifest UA:" + manifestUA + "     default UA:" + defaultUA);
            String userAgent = "";
            // The manifest user agent wins; otherwise the built-in Chromium string with this app's
            // version is used. A security gateway key, when present, is appended after a space.
            if (TextUtils.isEmpty(manifestUA)) {
                userAgent = defaultUA;
            } else {
                userAgent = manifestUA;
            }
            String securityGatewayKey = host.getSecurityGatewayKey();
            if (!TextUtils.isEmpty(securityGatewayKey)) {
                userAgent = userAgent + " " + securityGatewayKey;
            }
            webView.setUserAgentString(userAgent);

            // Accept-Language is overridden only when the manifest sets one.
            String acceptLanguage = info.getXCloudAppModel().getAcceptLanguage();
            if (!TextUtils.isEmpty(acceptLanguage)) {
                webView.setAcceptLanguages(acceptLanguage);
            }

            boolean isTwo = isTwoWebViewMode(info);

            String scheme = uri.getScheme();
            // This local shadows the host field for the rest of the block, so below it means the
            // URL's host name; that is why getSecurityGatewayKey is read above.
            String host = uri.getHost();
            int port = uri.getPort();
            String ua = "?ua=Enterplorer-" + getEnterplorerVersions2() + "," + "Android-" + Build.VERSION.RELEASE;
            String debugS = "&isDebug=" + (debug ? "1" : "0");
            String modelS = "&is2WebView=" + (isTwo ? "1" : "0");
            String modelURL = "&modelURL=xcloud2json/" + info.getName().replace("adapter://", "");
            String removeParams = CommonUtils.removeParams(targetUrl, new String[] {"_ysp_appid", "_ysp_appname"});
            String targetURL = "&targetURL=" + Uri.encode(removeParams);
            String hasAutoLogin = "&hasAutoLogin=" + jsInterface.hasAutoLogin(url);
            String SPlogin = ua + debugS + modelS + modelURL + targetURL + hasAutoLogin;

            String version = "";
            String runtimeVersion = info.getXCloudAppModel().getRuntimeVersion();
            if (!TextUtils.isEmpty(runtimeVersion)) {
                // A caret version keeps only its major part plus "+": "^3.2.1" gives "3.+", while
                // "3.2.1" is used as is. isTwoWebViewMode applies the same rule, so the engine
                // folder it checks matches this URL segment.
                if (runtimeVersion.startsWith("^")) {
                    // 去掉 ^
                    runtimeVersion = runtimeVersion.replace("^", "");
                    // 分割 .
                    version = runtimeVersion.split("\\.")[0] + "." + "+";
                } else {
                    version = runtimeVersion;
                }
            } else {
                version = runtimeVersion;
            }

            engineUrl = scheme + "://" + host + (port == -1 ? "" : ":"+port ) + File.separator + "engine" +
                    File.separator + version;

            // Two-webview mode: the XWalk view runs the engine page and is not added to the
            // holder, while the face view, given the same text zoom, user agent and bridge, is the
            // visible one.
            if (isTwo) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // WebView content debugging follows the debug flag on KitKat and later.
                    android.webkit.WebView.setWebContentsDebuggingEnabled(debug);
                }
                jsInterface.setUse2WebView(true);
                engineUrl += File.separator + "runtimeEngineWithApp.html" + SPlogin;
                syncCookies();
                webView.loadUrl(engineUrl);
                faceWebView = new FaceWebView(context);
                faceWebView.getSettings().setTextZoom(textZoom);
                faceWebView.getSettings().setUserAgentString(userAgent);

                // The shared bridge object is pointed at the face view, so later bridge calls go
                // there.
                jsInterface.setWebView(faceWebView);
                faceWebView.addJavascriptInterface(jsInterface, YSP_JS_INTERFACE_NAME);
                addJsInterfaces(faceWebView);
                faceWebView.setWebViewClient(new LocalResourceWebViewClient(info));
                faceWebView.setFaceWebChromeClient(new ChooserClient(this));
                appUrl = scheme + "://" + host + (port == -1 ? "" : ":"+port) +
                        File.separator + "engine" + File.separator + version +
                        File.separator + "app.html" + SPlogin;
                faceWebView.loadUrl(appUrl);
                webViewHolder.addView(faceWebView);
            } else {
                // Single-view mode loads app.html in the XWalk view itself and shows that view.
                engineUrl += File.separator + "app.html" + SPlogin;
                syncCookies();
                notifyProxyChanged();
                webView.loadUrl(engineUrl);
                webViewHolder.addView(webView);
            }

        } else {
            // Reached only if Uri.parse returns null; the token URL is then loaded directly.
            notifyProxyChanged();
            webView.loadUrl(targetUrl);
            webViewHolder.addView(webView);
        }
    }

    /**
     * Registers the host's XCloudJsModel objects, then every host inject interface as a bridge on
     * the XWalk view. Both host lists are iterated directly, so the host must return non-null
     * lists.
     */
    private void addJsInterfacesAndInjects(XWalkBridgeView webView) {
        List<XCloudJsModel> xCloudJsModels = host.getXCloudJsModels();
        for (XCloudJsModel model: xCloudJsModels) {
            webView.addJavascriptInterface(model.getObject(), model.getObjName());
        }
        List<JavascriptInjectInterface> interfaces = host.getJavascriptInterfaces();
        for (JavascriptInjectInterface jsInterface: interfaces) {
            webView.registerJsBridge(jsInterface);
        }
    }

    /**
     * Two-webview mode needs all of these: a package.json under files/engine/<version> whose mode
     * is "2webview", Android 5.0 or later, adapter support in the manifest and the host switch. A
     * missing file, unparsable JSON or any other mode gives false.
     */
    private boolean isTwoWebViewMode(AppLaunchInfo info) {
        String runtimeV = info.getXCloudAppModel().getRuntimeVersion();
        boolean isTwo = false;
        if (!TextUtils.isEmpty(runtimeV)) {
            if (runtimeV.startsWith("^")) {
                // 去掉 ^
                runtimeV = runtimeV.replace("^", "");
                // 分割 .
                runtimeV = runtimeV.split("\\.")[0] + "." + "+";
            }
            File engineFolder = new File(context.getFilesDir().getPath() + File.separator
                    + "engine" + File.separator + runtimeV);
            File configFile = new File(engineFolder, "package.json");
            if (configFile.exists()) {
                String content = FileUtils.readFile(configFile.getAbsolutePath());
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String mode = jsonObject.optString("mode", "");
                    if (!TextUtils.isEmpty(mode)) {
                        if ("2webview".equals(mode)) {
                            isTwo = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The SDK check runs after the file read but overrides its result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        return isTwo && info.getXCloudAppModel().isAdapterSupport2WebView() && host.isOpen2WebView();
    }

    /**
     * Shows the loading view and fetches the universal app on the io scheduler. On the main thread
     * it loads the URL the loader yields as a PC page; on failure the error message is shown as a
     * toast and nothing is loaded.
     */
    private void loadUniversalApp(String url) {
        showLoading2("正在下载小程序");
        UwaAppLoader appLoader = new UwaAppLoader(context);
        disposables.add(appLoader.openUwaApp(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String url) throws Exception {
                        hideLoading2();
                        loadPcPage(url);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading2();
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    private void showError(String errorMsg) {
        hideLoading2();
        errorMsgView.setText(errorMsg);
        errorContainer.setVisibility(View.VISIBLE);
        openPcButton.setVisibility(url.startsWith("enterplorer://") ? View.GONE: View.VISIBLE);
    }

    /**
     * Loads a URL with SimpleClient and no adapter. Clients, bridges, cookies and the proxy
     * broadcast are set up before loadUrl, in the same order as loadPlainUrl.
     */
    private void loadPcPage(String url) {
        boolean debug = host.isDebugMode();
        jsInterface = new JavascriptInterfaceModel(url, webView, null, debug, this);
        webView.addJavascriptInterface(jsInterface, YSP_JS_INTERFACE_NAME);
        addJsInterfacesAndInjects(webView);
        simpleClient = new SimpleClient(webView, this);
        webView.setWebViewClient(simpleClient);

        simpleChromeClient = new WebUiClient(this.webView, this);
        webView.setWebChromeClient(simpleChromeClient);

        syncCookies();
        notifyProxyChanged();
        webView.loadUrl(url);

        webViewHolder.addView(webView);
    }

    /**
     * Adds the host's token for the URL's host name as a query parameter. With token t=abc,
     * .../x?y=1 becomes .../x?y=1&t=abc and .../x becomes .../x?t=abc. A null Host, a null token
     * or an empty token leaves the URL unchanged.
     */
    private String appendUrlToken(String url) {
        Uri uri = Uri.parse(url);
        if ((uri != null)) {
            String host = uri.getHost();
            String urlToken;
            if ((this.host != null) && (urlToken = this.host.getUrlToken(host)) != null) {
                if (!TextUtils.isEmpty(urlToken)) {
                    Set<String> parameterNames = uri.getQueryParameterNames();
                    if ((parameterNames != null) && (parameterNames.size() > 0)) {
                        url += "&" + urlToken;
                    } else {
                        url += "?" + urlToken;
                    }
                }
            }
        }
        return url;
    }

    private Flowable<AppLaunchInfo> resolveAppModel(final String url) {
        DeveloperAppModel developerAppModel = host.getDeveloperAppModel();

        if (developerAppModel != null) {
            final String developerUrl = developerAppModel.getUrl();

            AppManifestLoader loader = new AppManifestLoader(developerAppModel);
            return loader.loadAdapterPac()
                    .flatMap(new Function<XCloudAppModel, Publisher<AppLaunchInfo>>() {
                        @Override
                        public Publisher<AppLaunchInfo> apply(XCloudAppModel model) throws Exception {
                            // The developer app's own URL is matched here, not the url argument.
                            boolean isEPscheme = isEnterplorerScheme(developerUrl);
                            if (isEPscheme) {
                                // Scheme URLs skip pattern matching and use the whole manifest.
                                return Flowable.just(new AppLaunchInfo(model));
                            } else {
                                YspLogUtils.matchStart(developerUrl);
                                List<RegexModel> regexModels = model.getRegexModelList();
                                for (RegexModel regexModel: regexModels) {
                                    for (String regex: regexModel.getPatterns()) {
                                        // A pattern that throws is logged and skipped, so later
                                        // patterns still get a chance.
                                        try {
                                            // 对匹配后的 url 进行加载
                                            if (developerUrl.matches(regex)) {
                                                AppLaunchInfo launchInfo = new AppLaunchInfo(regexModel.getName(), model);
                                                YspLogUtils.matchEnd(developerUrl);
                                                return Flowable.just(launchInfo);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            YspLogUtils.matchEnd(developerUrl);
                            return Flowable.error(new AdapterMatchException("匹配失败"));
                        }
                    });
        }
        // 使用 协议 进行判断
        boolean isEPscheme = isEnterplorerScheme(url);
        if (isEPscheme) {
            String host = CommonUtils.getHost(url);
            if (!TextUtils.isEmpty(host)) {
                List<XCloudAppModel> appModels = XCloud2Map.getInstance().getXCloudAppModels();
                for (XCloudAppModel appModel: appModels) {
                    if (appModel.getScope().equals(host)) {
                        return Flowable.just(new AppLaunchInfo(appModel));
                    }
                }
                // The message depends on whether manifests come from the network or from local
                // packages.
                String message = XCloud2Map.getInstance().shouldLoadAdapterFromNet() ? "接口未返回当前应用的manifest" : "适配包不存在";
                return Flowable.error(new XCloudException(message));
            } else {
                return Flowable.error(new XCloudException("enterplorer协议scope为空"));
            }
        }

        // Wrapped in flatMap so the matching runs on subscription, on whatever scheduler the
        // caller chose.
        return Flowable.just(url).flatMap(new Function<String, Publisher<AppLaunchInfo>>() {
            @Override
            public Publisher<AppLaunchInfo> apply(String url) throws Exception {
                // Internal app parameters are removed before matching so they cannot affect the
                // patterns.
                String compareUrl = CommonUtils.removeParams(url, new String[] {"_ysp_appid", "_ysp_appname"});
                YspLogUtils.matchStart(compareUrl);
                // The adapter already loaded in this tab gets the first try, keeping follow-up
                // URLs within the same app.
                if (adapter != null) {
                    XCloudAppModel appModel = adapter.getXCloudAppModel();
                    if (appModel != null) {
                        List<RegexModel> regexModels = appModel.getRegexModelList();
                        for (RegexModel regexModel: regexModels) {
                            for (String regex: regexModel.getPatterns()) {
                                try {
                                    // 对匹配后的 url 进行加载
                                    if (compareUrl.matches(regex)) {
                                        AppLaunchInfo launchInfo = new AppLaunchInfo(regexModel.getName(), appModel);
                                        YspLogUtils.matchEnd(compareUrl);
                                        return Flowable.just(launchInfo);
                                    }
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        }
                    }
                }

                List<XCloudAppModel> xCloudAppModels = XCloud2Map.getInstance().getXCloudAppModels();
                // Copy of the full list; the scoped app is removed from it once its patterns fail,
                // so it is not tried twice.
                List<XCloudAppModel> reserve = new ArrayList<>();
                reserve.addAll(xCloudAppModels);
                if (!TextUtils.isEmpty(scope)) {
                    // 限定了 scope
                    for (XCloudAppModel appModel : xCloudAppModels) {
                        String tempScope = appModel.getScope();
                        if (!TextUtils.isEmpty(tempScope) && tempScope.equals(scope)) {
                            List<RegexModel> regexModels = appModel.getRegexModelList();
                            for (RegexModel regexModel: regexModels) {
                                for (String regex: regexModel.getPatterns()) {
                                    try {
                                        // 对匹配后的 url 进行加载
                                        if (compareUrl.matches(regex)) {
                                            AppLaunchInfo launchInfo = new AppLaunchInfo(regexModel.getName(), appModel);
                                            YspLogUtils.matchEnd(compareUrl);
                                            return Flowable.just(launchInfo);
                                        }
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                }
                            }
                            // Only the first app with this scope is checked; the break ends the
                            // scope search.
                            reserve.remove(appModel);
                            break;
                        }
                    }
                }

                // 整个列表都进行匹配
                for (XCloudAppModel appModel : reserve) {
                    List<RegexModel> regexModels = appModel.getRegexModelList();
                    for (RegexModel regexModel: regexModels) {
                        for (String regex: regexModel.getPatterns()) {
                            try {
                                // 对匹配后的 url 进行加载
                                if (compareUrl.matches(regex)) {
                                    AppLaunchInfo launchInfo = new AppLaunchInfo(regexModel.getName(), appModel);
                                    YspLogUtils.matchEnd(compareUrl);
                                    return Flowable.just(launchInfo);
                                }
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                }
                YspLogUtils.matchEnd(compareUrl);
                return Flowable.error(new AdapterMatchException("匹配失败"));
            }
        });

    }

    private boolean isEnterplorerScheme(String url) {
        return url.startsWith("enterplorer://") && !url.startsWith("enterplorer://universal.web.app/");
    }

    /**
     * Pending bridge messages for the action are cleared first. "all" reloads both views, "back"
     * the XWalk view and "face" the face view; any other value only clears messages.
     */
    private void handleReloadAction(String value) {
        jsInterface.clearPendingMessages(value);
        if ("all".equals(value)) {
            reloadWebView();
            reloadTab();
        } else if ("back".equals(value)) {
            reloadWebView();
        } else if ("face".equals(value)) {
            reloadTab();
        }
    }

    /**
     * Resolves and prepares the adapter on the io scheduler, then loads on the main thread. A
     * developer app also has its runtime ensured and attached to the launch info, network-loaded
     * manifests run prepare first, and local ones pass through. An empty adapter name or
     * AdapterMatchException falls back to loadPlainUrl; any other error shows the error panel.
     */
    private void loadApp() {
        // Read once when the load starts, so a later change does not affect this load.
        final boolean loadFromNet = XCloud2Map.getInstance().shouldLoadAdapterFromNet();

        showLoading2("正在配置应用，请稍候");

        Disposable disposable = this.resolveAppModel( this.url)
                .flatMap(new Function<AppLaunchInfo, Publisher<AppLaunchInfo>>() {
                    @Override
                    public Publisher<AppLaunchInfo> apply(final AppLaunchInfo launchInfo) throws Exception {
                        final DeveloperAppModel developerAppModel = host.getDeveloperAppModel();

                        if (developerAppModel != null) {
                            RuntimeAppLoader runtimeAppLoader = new RuntimeAppLoader(context, launchInfo.getXCloudAppModel());
                            return runtimeAppLoader.ensureRuntime()
                                    .flatMap(new Function<XCloudAppModel, Publisher<AppLaunchInfo>>() {
                                        @Override
                                        public Publisher<AppLaunchInfo> apply(XCloudAppModel model) throws Exception {
                                            launchInfo.setDeveloperAppModel(developerAppModel);
                                            return Flowable.just(launchInfo);
                                        }
                                    });
                        } else if (loadFromNet) {
                            RuntimeAppLoader runtimeAppLoader = new RuntimeAppLoader(context, launchInfo.getXCloudAppModel());
                            return runtimeAppLoader.prepare()
                                    .map(new Function<XCloudAppModel, AppLaunchInfo>() {
                                        @Override
                                        public AppLaunchInfo apply(XCloudAppModel model) throws Exception {
                                            return launchInfo;
                                        }
                                    });
                        } else {
                            return Flowable.just(launchInfo);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppLaunchInfo>() {
                    @Override
                    public void accept(AppLaunchInfo launchInfo) throws Exception {
                        hideLoading2();
                        // A launch info with an empty name is loaded as a plain page.
                        if (TextUtils.isEmpty(launchInfo.getName())) {
                            loadPlainUrl();
                        } else {
                            loadAdapterPage(launchInfo);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading2();
                        // 未匹配到适配包，走默认页面加载
                        if (throwable instanceof AdapterMatchException) {
                            loadPlainUrl();
                        } else {
                            String errorMsg = XCloudSDKManager.getInstance().generateError(throwable);
                            if ((!TextUtils.isEmpty(errorMsg))) {
                                // Blanks are removed and the text lowercased, so any message
                                // containing timedout or timeout is replaced by a fixed timeout
                                // text.
                                String newMsg = CommonUtils.replaceBlank(errorMsg).toLowerCase();
                                if (newMsg.contains("timedout") || newMsg.contains("timeout")) {
                                    errorMsg = "请求超时...";
                                }
                            }
                            showError(errorMsg);
                        }
                    }
                });
        disposables.add(disposable);
    }

    // JsInterface Host methods

    @Override
    public void requestScan(String message, final JsCallback jsCallback) {
        if (host != null) {
            host.scanQRCode(jsCallback);
        }
    }

    // UiListener Interface
    @Override
    public void onLoadFinished2() {
        // Runs after a page load. For a named adapter it passes the adapter name, the encoded tab
        // URL and the auto-login flag to the visible view, preferring the face view.
        if (adapter != null && !TextUtils.isEmpty(adapter.getName())) {
            String encode = Uri.encode(url);
            final boolean hasAutoLogin = jsInterface.hasAutoLogin(url);
            if (faceWebView != null) {
                faceWebView.loadModel(adapter.getName(), encode, hasAutoLogin);
            } else {
                webView.loadModel(adapter.getName(), encode, hasAutoLogin);
            }
        }
    }

    @Override
    public void onPageProgress(int progress) {
        if (host != null) {
            host.updateProgress(TabItemController.this, progress);
        }
    }

    /**
     * Stored by the host; getLastAutoFillTime reads the same value back.
     */
    @Override
    public void setLastAutoFillTime(long ts) {
        host.updateLastSSOTime(ts);
    }

    /**
     * Delivers a picker result to the callback that opened the picker. For the XWalk view the
     * single data URI is passed, or null on cancel. For the face view, clip data gives one URI per
     * item, but a non-empty data string replaces that with a single URI; with neither, null is
     * passed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void handleFileChooserResult(Intent intent, int requestCode) {
        switch (requestCode) {
            case TabFragment.FILE_CHOOSER_RESULT_CODE:
                ValueCallback<Uri> mUploadMessage = webView.getWebChromeClient().getUploadCallback();
                mUploadMessage.onReceiveValue(intent == null ? null : intent.getData());
                break;
            case TabFragment.FACE_WEB_VIEW_FILE_CHOOSER_RESULT_CODE:
                if (intent == null) {
                    faceWebView.getFaceWebChromeClient().getFilePathCallback().onReceiveValue(null);
                } else {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    Uri[] results = null;
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (!TextUtils.isEmpty(dataString)) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                    faceWebView.getFaceWebChromeClient().getFilePathCallback().onReceiveValue(results);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestLocation(JsCallback jsCallback) {
        if (host != null) {
            host.locationBegin(jsCallback);
        }
    }


    @Override
    public void refresh2(String reloadAction) {
        handleReloadAction(reloadAction);
    }

    @Override
    public void requestPicture(String message, final JsCallback jsCallback) {
        if (host != null) {
            host.getPicture(message, jsCallback);
        }
    }

    /**
     * Only adapter tabs are notified; the face view is preferred, and currentWebviewShow is passed
     * only on connect.
     */
    void notifyNetworkState(boolean isConnected, boolean currentWebviewShow) {
        if (adapter != null) {
            if (isConnected) {
                if (faceWebView != null) {
                    faceWebView.notifyNetworkConnected(currentWebviewShow);
                } else {
                    webView.notifyNetworkConnected(currentWebviewShow);
                }
            } else {
                if (faceWebView != null) {
                    faceWebView.notifyNetworkDisconnected();
                } else {
                    webView.notifyNetworkDisconnected();
                }
            }
        }
    }

    /**
     * The host decides whether the web view loads the URL itself.
     */
    @Override
    public boolean handleUrlOverride(XWalkView view, String url) {
        return host.shouldWebLoadUrlSelf(view, url);
    }

    /**
     * The host parameter shadows the field here, so the field is reached through this.host.
     */
    @Override
    public boolean handleHttpAuth(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        return this.host.onEnterHttpAuthRequest(view, handler, host, realm);
    }

    /**
     * Lets the host handle a back request for this tab; the runtime-version check also calls it.
     */
    @Override
    public void back2() {
        host.tabItemBack(this);
    }

    /**
     * Stored for views created later and applied to any view that already exists.
     */
    void setTextZoom(int zoom) {
        this.textZoom = zoom;
        if (this.webView != null) {
            webView.getSettings().setTextZoom(zoom);
        }
        if (faceWebView != null) {
            faceWebView.getSettings().setTextZoom(zoom);
        }
    }

    /**
     * The host may show its own loading UI. Only when it declines, or no host is set, is the
     * built-in spinner shown and its animation started; hideLoading2 makes the same choice.
     */
    @Override
    public void showLoading2(String st) {
        if (host == null || !host.showAdapterLoading(st)) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText(st);
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    /**
     * Force-PC and file-preview URLs are opened directly, posted to the main thread. Other URLs
     * are resolved first: a match opens them, and on any error the host is asked, with a new tab
     * opened unless the host handles the URL.
     */
    @Override
    public void openWindow2(final String url) {
        if (url.contains(FORCE_PC_URL) || url.contains(FILE_PREVIEW_URL)) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    host.openNewWebViewLoadUrl(url);
                }
            });
        } else {
            Disposable disposable = resolveAppModel(url)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AppLaunchInfo>() {
                        @Override
                        public void accept(AppLaunchInfo launchInfo) throws Exception {
                            host.openNewWebViewLoadUrl(url);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                             boolean handle = host.shouldHandleNoMatcherUrlFromOpenWindow(url);
                             if (!handle) {
                                 host.openNewWebViewLoadUrl(url);
                             }
                        }
                    });
            disposables.add(disposable);
        }
    }


    @Override
    public void closeWindow2() {
        host.onCloseWindow(this);     //关闭当前标签
    }

    @Override
    public void openDocument2(String url) {
        host.onOpenDocumentFile(url);
    }

    /**
     * Hides the built-in spinner unless the host handled hiding; INVISIBLE keeps its layout space.
     */
    @Override
    public void hideLoading2() {
        if (host == null || !host.hideAdapterLoading()) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
            loadingView.setVisibility(View.INVISIBLE);
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }

    /**
     * Shows the network failure view; clicking it reloads through onClick.
     */
    @Override
    public void onLoadError() {
        hideLoading2();
        failureShown = true;
        failureView.setVisibility(View.VISIBLE);
    }

    @Override
    public long getLastAutoFillTime() {
        return host.optLastSSOTime();
    }

    @Override
    public AutoLoginModel findAutoLoginModel(String url) {
        return host.getAutoLoginConfig(url);
    }

    @Override
    public String getMenu2() {
        return host.getMenu();
    }

    @Override
    public void onFileChooser() {
        host.onOpenFileChooser();
    }

    @Override
    public boolean handleFileChooser() {
        return host.onShowFileChooser();
    }

    /**
     * Despite its name, stores the user agent that initViews applies.
     */
    void setCurrentUrl(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Only apps whose package starts with com.dravevo.enterplorer report their real version name;
     * any other package reports 4.0.0. The value goes into the user agent and the engine URL's ua
     * parameter.
     */
    @Override
    public String getEnterplorerVersions2() {
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName) && packageName.startsWith("com.dravevo.enterplorer")) {
            return SystemUtils.getVersionName(context);
        } else {
            return "4.0.0";
        }
    }

    /**
     * Sets scope, not a URL; call it before initViews for scoped matching.
     */
    void setUrlField(String scope) {
        this.scope = scope;
    }

    /**
     * Must run once before any other view-related call: it inflates the layout, creates the XWalk
     * view and starts loading. URLs with the universal app prefix go to loadUniversalApp, URLs
     * containing _ysp_forcepc=1 go to loadPcPage with a token, and all others go to loadApp.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void initViews() {
        contentView = View.inflate(context, R.layout.tab_item_content, null);
        loadingView = contentView.findViewById(R.id.fl_adapter_loading);   // 转圈的加载动画
        failureView = contentView.findViewById(R.id.rl_web_view_load_failure_refresh);  // 网络失败的时候显示的界面
        loadingText = (TextView) contentView.findViewById(R.id.waiting_tv);
        loadingIcon = (ImageView) contentView.findViewById(R.id.iv_loading);

        loadingView.setOnClickListener(null);
        failureView.setOnClickListener(this);
        loadingView.setVisibility(View.INVISIBLE);
        failureView.setVisibility(View.INVISIBLE);

        webViewHolder = (FrameLayout) contentView.findViewById(R.id.fl_web_view_place_holder);

        // 加载错误界面
        errorContainer = (RelativeLayout) contentView.findViewById(R.id.rv_page_load_error_container);
        errorContainer.setVisibility(View.INVISIBLE);
        errorMsgView = (TextView) contentView.findViewById(R.id.tv_error_msg);
        reloadButton = (TextView) contentView.findViewById(R.id.tv_reload_tab_item);
        closeButton = (TextView) contentView.findViewById(R.id.tv_close_tab_item);
        openPcButton = (TextView) contentView.findViewById(R.id.tv_open_pc_page);
        reloadButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        openPcButton.setOnClickListener(this);

        // Init web view
        webView = new XWalkBridgeView(context);

        // Downloads started in the XWalk view are handed to the host together with this tab.
        YspDownloader yspDownloader = new YspDownloader(context, new YspDownloader.DownloadListener() {
            @Override
            public void onDownload(String url, XDownloadModel model) {
                host.yspDownload(TabItemController.this, url, model);
            }
        });
        webView.setYspDownloadListener(yspDownloader);

        // Per-host SSO headers are passed to GURLUtils as one JSON object keyed by host, with dots
        // turned into dashes: host a.b.c with header X: 1 becomes {"a-b-c":{"X":"1"}}. A model
        // whose JSON fails to build is skipped.
        ArrayList<RequestHeaderSSOModel> requestHeaderSSOModels = host.getRequestHeaderSSOModels();
        if (requestHeaderSSOModels != null && requestHeaderSSOModels.size() > 0) {
            JSONObject headers = new JSONObject();
                for (RequestHeaderSSOModel model: requestHeaderSSOModels) {
                    try {
                        HashMap<String, String> addHeaders = model.getAddHeaders();
                        JSONObject headerJson = new JSONObject();
                        for (Map.Entry<String, String> entry: addHeaders.entrySet()) {
                            headerJson.put(entry.getKey(), entry.getValue());
                        }
                        headers.put(model.getHost().replaceAll("\\.", "-"), headerJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            GURLUtils.setHeader(headers.toString());
        }

        // Wide viewport with overview mode and zoom support; text zoom comes from the constructor
        // or setTextZoom.
        XWalkSettings settings = webView.getSettings();
        settings.setTextZoom(textZoom);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);

        if (!TextUtils.isEmpty(userAgent)) {
            webView.setUserAgentString(userAgent);
        }
        // The inject bridge is registered before any load, so every load path has it.
        webView.registerJsBridge(new JavascriptInject(webView, this));
        // Loading Url
        if (url.startsWith("enterplorer://universal.web.app/")) {
            loadUniversalApp(url);
        } else if (url.contains(FORCE_PC_URL)) {
            loadPcPage(appendUrlToken(url));
        } else {
            loadApp();
        }
    }

    /**
     * Returns whether the URL resolves to an adapter and opens it in a new tab if so. The flag is
     * read right after subscribe with no scheduler set here, so only a result emitted during
     * subscribe is seen, as in the Flowable.just and Flowable.error branches; otherwise false is
     * returned.
     */
    @Override
    public boolean handleNativeUrl(final String url) {
        final boolean[] isValid = {false};
        Disposable disposable = resolveAppModel(url).subscribe(new Consumer<AppLaunchInfo>() {
            @Override
            public void accept(AppLaunchInfo launchInfo) throws Exception {
                isValid[0] = true;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                isValid[0] = false;
            }
        });
        disposables.add(disposable);

        if (isValid[0]) {
            host.openNewWebViewLoadUrl(url);
        }

        return isValid[0];
    }

    /**
     * Empty string until initViews has created the view.
     */
    String getUserAgentString() {
        if (webView != null) {
            return webView.getUserAgentString();
        }
        return "";
    }

    /**
     * Reports URL changes to the host together with this tab.
     */
    @Override
    public void onUrlLoading(String url) {
        host.onWebViewUrlChanged(url, TabItemController.this);
    }

    /**
     * If the XWalk view has no history to go back to, the host handles leaving the tab.
     */
    void goBackIfPossible() {
        if (!webView.goBack()) {
            host.tabItemBack(TabItemController.this);
        }
    }

    /**
     * Loads the same URL into every view that exists.
     */
    void loadUrlInViews(String url) {
        if (faceWebView != null) {
            faceWebView.loadUrl(url);
        }
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    View getTabView() {
        return contentView;
    }

    /**
     * Calls window._yspNativeEventHandler with the event placed as is inside single quotes, in
     * both views when present.
     */
    void sendNativeEvent(String event) {
        String url = "javascript:window._yspNativeEventHandler('" + event + "')";
        if (faceWebView != null) {
            faceWebView.loadUrl(url);
        }
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    boolean hasAdapter() {
        return adapter != null;
    }


    /**
     * Asks the visible view whether it handles back; the reply goes to
     * createRuntimeVersionCallback, which may call back2.
     */
    void setJsCallbackFromView() {
        if (faceWebView != null) {
            faceWebView.notifyBack(createRuntimeVersionCallback());
        } else {
            webView.notifyBack(createRuntimeVersionCallback());
        }
    }

    /**
     * Adapter tabs ask the page before reloading; plain tabs reload the XWalk view directly.
     */
    void reloadCurrent() {
        if (adapter != null) {
            reloadOnNativeCheck();
        } else {
            reloadWebView();
        }
    }

    /**
     * Adapter tabs return early and are left untouched.
     */
    void stopCurrent() {
         if (adapter != null) {
             return;
         }
         if (webView != null) {
             webView.goForward();
         }
    }



    /**
     * A click on the failure view reloads the current page; the error panel's reload repeats the
     * whole loadApp resolution, close asks the host to close the tab, and open-PC loads the tab
     * URL with its token as a PC page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_web_view_load_failure_refresh) {
            failureView.setVisibility(View.INVISIBLE);
            failureShown = false;
            reloadCurrent();
        } else if (id == R.id.tv_reload_tab_item) {
            errorContainer.setVisibility(View.INVISIBLE);
            loadApp();
        } else if (id == R.id.tv_close_tab_item) {
            errorContainer.setVisibility(View.INVISIBLE);
            closeWindow2();
        } else if (id == R.id.tv_open_pc_page) {
            // 显示 PC 端界面
            errorContainer.setVisibility(View.INVISIBLE);
            loadPcPage(appendUrlToken(url));
        }
    }

    boolean canHandleUrl() {
        return adapter != null || url.startsWith("enterplorer://");
    }

    /**
     * Captures what the user sees: the failure view first, then the error panel, then the face
     * view in two-webview mode, otherwise the XWalk content. Returns a cache file path or an empty
     * string.
     */
    String captureCurrentView() {
        if (failureView.getVisibility() == View.VISIBLE) {
            return captureViewToFile(failureView);
        } else if (errorContainer.getVisibility() == View.VISIBLE) {
            return captureViewToFile(errorContainer);
        } else {
            if (adapter != null && faceWebView != null) {
                return captureViewToFile(faceWebView);
            } else {
                return captureXWalkToFile(webView);
            }
        }
    }

    XWalkBridgeView getWebView() {
        return webView;
    }

    String getUrlField() {
        return url;
    }

    String getCurrentUrl() {
        if (webView != null && adapter == null && !url.startsWith("enterplorer://")) {
            return webView.getUrl();
        }
        return url;
    }

    /**
     * Opens the bridge's target URL in a new tab with _ysp_forcepc=1 added, so initViews in that
     * tab takes the PC route: .../x?y=1 becomes .../x?y=1&_ysp_forcepc=1. Nothing happens without
     * a bridge or a target URL.
     */
    void openInBrowser() {
        String targetUrl = jsInterface == null ? "" : jsInterface.getTargetUrl();
        if (!TextUtils.isEmpty(targetUrl)) {
            Uri uri = Uri.parse(targetUrl);
            if (uri != null) {
                if (!targetUrl.contains(TabItemController.FORCE_PC_URL)) {
                    Set<String> paramNames = uri.getQueryParameterNames();
                    if (paramNames != null && paramNames.size() > 0) {
                        targetUrl += "&" + FORCE_PC_URL;
                    } else {
                        targetUrl += "?" + FORCE_PC_URL;
                    }
                }
            }
            host.openNewWebViewLoadUrl(targetUrl);
        }
    }

    /**
     * Cancels pending work first, so no callback reaches views being torn down. The XWalk view is
     * destroyed one second later on the main thread, the face view at once, and the bridge is
     * reset.
     */
    void destroy() {
        disposables.clear();
        if (webView != null) {
            webView.removeJavascriptInterface(YSP_JS_INTERFACE_NAME);
            webView.stopLoading();
            AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    webView.onDestroy();
                }
            }, 1000, TimeUnit.MILLISECONDS);
        }
        if (faceWebView != null) {
            faceWebView.removeJavascriptInterface(YSP_JS_INTERFACE_NAME);
            faceWebView.stopLoading();
            faceWebView.destroy();
        }
        if (jsInterface != null) {
            jsInterface.reset();
        }
    }

    /**
     * Marker query parameter for the PC route; initViews, openWindow2 and openInBrowser check for
     * it by substring.
     */
    private static final String FORCE_PC_URL = "_ysp_forcepc=1";
    /**
     * Marker that makes openWindow2 open the URL without adapter matching.
     */
    private static final String FILE_PREVIEW_URL = "_ysp_filepreview=1";
    /**
     * Name under which the bridge object is exposed to page scripts and later removed in destroy.
     */
    private static final String YSP_JS_INTERFACE_NAME = "yspUser";
}
