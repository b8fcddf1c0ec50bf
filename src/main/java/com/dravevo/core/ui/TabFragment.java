/*
 * Runs a stack of web-view tab items inside one fragment container and acts as the host that every
 * item calls back into. Settings arrive in the arguments Bundle written by Builder or newInstance
 * and are read once in onCreate. onCreateView creates the first item, and openNewWebViewLoadUrl
 * pushes more, with the last item in mTabItems as the visible top; back and close calls pop items
 * off again. Many host calls are passed on to an OnFragmentInteractionListener taken from the
 * activity, the parent fragment or a setter. Downloads become RxJava file-preview conversions when
 * a FilePreviewConfig is present and plain YspDownload downloads otherwise, and a connectivity
 * receiver registered in onCreate and unregistered in onDestroy reports network changes to the top
 * item.
 */
package com.dravevo.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dravevo.core.R;
import com.dravevo.core.common.PageLocationListener;
import com.dravevo.core.common.QRCodeDecoderListener;
import com.dravevo.core.common.bridge.inter.JavascriptInjectInterface;
import com.dravevo.core.common.bridge.inter.JsCallback;
import com.dravevo.core.download.EnterDownloadListener;
import com.dravevo.core.download.YspDownload;
import com.dravevo.core.download.preview.FilePreview;
import com.dravevo.core.download.preview.LocalFilePreview;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.model.AutoLoginModel;
import com.dravevo.core.model.CaptureOptions;
import com.dravevo.core.model.CookieModel;
import com.dravevo.core.model.DeveloperAppModel;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.model.NativeEvent;
import com.dravevo.core.model.RequestHeaderSSOModel;
import com.dravevo.core.model.UrlTokenSSOModel;
import com.dravevo.core.model.WaterMarkConfig;
import com.dravevo.core.model.XCloudJsModel;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.ui.dialog.DocPreviewDialog;
import com.dravevo.core.ui.view.WaterMarkView;
import com.dravevo.core.utils.CameraUtil;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.NetUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.chromiun.net.ProxyChangeListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkView;

/**
 * Each TabItemController built here receives this fragment as its Host, so every callback below
 * can be reached from any item in mTabItems, visible or hidden.
 */
public class TabFragment extends Fragment implements TabItemController.Host {
    /**
     * Request code used by onOpenFileChooser; onActivityResult sends it, together with the other
     * chooser code, to the top item so the item can tell which chooser produced the result.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 5173;
    public static final int FACE_WEB_VIEW_FILE_CHOOSER_RESULT_CODE = 5174;
    /**
     * Argument keys shared by Builder (writer) and onCreate (reader); both sides must use the same
     * string. Text zoom, HTTP authorizations and menu are also rewritten at runtime, so a
     * re-created fragment reads the updated values.
     */
    private static final String ARGS_START_URL = "com.enterplorer.start.url";
    private static final String ARGS_APP_MENU = "com.enterplorer.app.menu";
    private static final String ARGS_DEVELOP_APP_MODEL = "com.enterplorer.develop.app.model";
    private static final String ARGS_DEFAULT_SUPPORT_TWO_WEB_VIEW = "com.enterplorer.default.support.2.web.view";
    private static final String ARGS_GLOBAL_RT = "com.enterplorer.global.rt";
    private static final String ARGS_DEBUG_MODEL = "com.enterplorer.debug.model";
    private static final String ARGS_COOKIE_ARRAY_LIST = "com.enterplorer.cookie.array.list";
    private static final String ARGS_WATER_MARK_CONFIG = "com.enterplorer.water.mark.config";
    private static final String ARGS_ALWAYS_AUTO_LOGIN = "com.enterplorer.aleays.auto.login";
    private static final String ARGS_FILE_PREVIEW_CONFIG = "com.enterplorer.file.preview.config";
    private static final String ARGS_WEB_VIEW_TEXT_ZOOM = "com.enterplorer.web.view.text.zoom";
    private static final String ARGS_HTTP_AUTHORIZATIONS = "com.enterplorer.web.view.http.authorizations";
    private static final String ARGS_URL_TOKEN_MODE_SSOS = "com.enterplorer.url.token.ssos";
    private static final String ARGS_REQUEST_HEADERS_MODE_SSOS = "com.enterplorer.request.headers.ssos";
    private static final String ARGS_WEB_VIEW_USER_AGENT = "com.enterplorer.useragent";

    /**
     * When the start URL begins with this scheme, openNewWebViewLoadUrl gives each new item the
     * start URL's host as its URL field.
     */
    private static final String YSP_PROTOCOL = "enterplorer://";

    private OnFragmentInteractionListener mTabFragmentInteractionListener;
    private WaterMarkConfig mWaterMarkConfig;
    /**
     * When true, optLastSSOTime reports 0 whatever time updateLastSSOTime stored.
     */
    private boolean isAlwaysAutoLogin;

    private String mStartUrl = "";
    private String mMenu = "";
    private DeveloperAppModel mDeveloperAppModel;
    private String mGlobalRTVersion = "";
    private boolean isDefault2WebView;
    private boolean isDebugMode;
    private FilePreviewConfig mFilePreviewConfig;
    /**
     * Defaults to 100 and is passed to every item created afterwards; changeWebDefaultFontSize
     * keeps it in step with the existing items.
     */
    private int mTextZoom = 100;
    private ArrayList<CookieModel> mCookieModels;
    private ArrayList<HttpAuthModel> mHttpAuthModels;
    private ArrayList<UrlTokenSSOModel> mUrlTokenSSOModels;
    private ArrayList<RequestHeaderSSOModel> mRequestHeaderSSOModels;

    private View mRootView;
    private FrameLayout mWebViewContainer;
    protected Context mContext;
    private WaterMarkView mWaterMarkView;
    private String userAgent;

    private PageLocationListener pageLocationListener;
    private QRCodeDecoderListener qrCodeDecoderListener;
    private EnterDownloadListener enterDownloadListener;

    /**
     * Both lists are returned to the items by reference through getXCloudJsModels and
     * getJavascriptInterfaces, not copied.
     */
    private List<XCloudJsModel> xCloudJsModels = new ArrayList<>();
    private List<JavascriptInjectInterface> javascriptInterfaces = new ArrayList<>();


    public TabFragment() {
    }

    private void addBridgeJavascriptInterface(JavascriptInjectInterface javascriptInterface) {
        javascriptInterfaces.add(javascriptInterface);
    }

    /**
     * Reads the current proxy (host "" and port 0 when ProxyChangeListener has none) and the
     * stored HTTP credentials for the URL's host, then picks one of three routes. A name on the
     * fixed preview list goes to FilePreview. Otherwise an extension that is a key in the config's
     * doc-type map goes to FilePreview with the mapped type. Everything else, and every file when
     * no preview config exists, goes to YspDownload.
     */
    private void currentPageDownload(XDownloadModel xDownloadModel) {
        String host = "";
        int port = 0;
        ProxyChangeListener.ProxyConfig proxyConfig = ProxyChangeListener.getProxyConfig();
        if (proxyConfig != null) {
            host = proxyConfig.mHost;
            port = proxyConfig.mPort;
        }

        HttpAuthModel authModel = findHttpAuthorization(xDownloadModel.getUrl());

        String fileName = xDownloadModel.getFileName();
        // Takes the text after the last dot: "a.tar.gz" gives "gz". With no dot, lastIndexOf
        // returns -1, so substring(0) gives the whole name; ext is empty only when the name ends
        // with a dot.
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (mFilePreviewConfig != null) {
            if (isRreviewable(fileName)) {
                subscribeFilePreview(new FilePreview(xDownloadModel, mFilePreviewConfig, host, port, authModel).start());
                return;
            } else if (!TextUtils.isEmpty(ext) && mFilePreviewConfig.getDocTypes().containsKey(ext)) {
                subscribeFilePreview(new FilePreview(xDownloadModel, mFilePreviewConfig, host, port, authModel, mFilePreviewConfig.getDocTypes().get(ext)).start());
                return;
            }
        }
        YspDownload.startDownload(mContext, xDownloadModel, host, port, authModel);
    }

    /**
     * Returns the first model whose host equals the host CommonUtils extracts from the URL, so
     * with duplicate hosts the earlier entry wins. Returns null when no list was configured, the
     * host is empty or nothing matches.
     */
    private HttpAuthModel findHttpAuthorization(String url) {
        if (mHttpAuthModels != null) {
            String host = CommonUtils.getHost(url);
            if (!TextUtils.isEmpty(host)) {
                for (HttpAuthModel authModel : mHttpAuthModels) {
                    if (host.equals(authModel.getHost())) {
                        return authModel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depends on mWaterMarkView, so it may only run after onCreateView has found the view; with no
     * config the overlay is hidden with GONE and takes no layout space.
     */
    private void initWaterMarkView() {
        if (mWaterMarkConfig != null) {
            mWaterMarkView.setVisibility(View.VISIBLE);
            mWaterMarkView.updateWaterMarkConfig(mWaterMarkConfig);
        } else {
            mWaterMarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Lowercases the whole name and tests its ending against a fixed list of document, image and
     * text suffixes: "Report.DOCX" becomes "report.docx", which ends with "docx", so it is
     * previewable.
     */
    private boolean isRreviewable(String fileName) {
        String temp = fileName.toLowerCase();
        return temp.endsWith("xls")
                || temp.endsWith("xlsx")
                || temp.endsWith("ppt")
                || temp.endsWith("pptx")
                || temp.endsWith("doc")
                || temp.endsWith("docx")
                || temp.endsWith("rtf")
                || temp.endsWith("eio")
                || temp.endsWith("uof")
                || temp.endsWith("uos")
                || temp.endsWith("xml")
                || temp.endsWith("png")
                || temp.endsWith("jpg")
                || temp.endsWith("tif")
                || temp.endsWith("gif")
                || temp.endsWith("txt")
                || temp.endsWith("jpeg")
                || temp.endsWith("bmp")
                || temp.endsWith("pdf")
                || temp.endsWith("rtf")
                || temp.endsWith("eio")
                || temp.endsWith("uof")
                || temp.endsWith("uos")
                || temp.endsWith("xml")
                || temp.endsWith("txt");
    }

    /**
     * Holds the subscription most recently started by subscribeFilePreview, so the dialog's cancel
     * button can dispose it.
     */
    private Disposable mDocPreviewDisposable;

    /**
     * Looks up the proxy in the same way as currentPageDownload, then converts the raw document
     * JSON through LocalFilePreview. Its only caller checks that mFilePreviewConfig is non-null,
     * which the result handler in subscribeFilePreview reads.
     */
    private void kingGridDocPreview(String url, String json) {
        String host = "";
        int port = 0;
        ProxyChangeListener.ProxyConfig proxyConfig = ProxyChangeListener.getProxyConfig();
        if (proxyConfig != null) {
            host = proxyConfig.mHost;
            port = proxyConfig.mPort;
        }
        subscribeFilePreview(new LocalFilePreview(mContext, mFilePreviewConfig, json, host, port, findHttpAuthorization(url)).convertFile());
    }

    /**
     * Sets only the start URL, so onCreate falls back to its defaults: two web views on, debug
     * off, text zoom 100, and null lists and configs.
     */
    public static TabFragment newInstance(String startUrl) {
        TabFragment fragment = new TabFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_START_URL, startUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds an XDownloadModel from the page's JSON. The file name is docName and docType joined
     * as they are, so "plan" plus ".pdf" gives "plan.pdf", and a missing docType leaves the bare
     * name. The method defaults to GET, the cookie comes only from the "cookie" header entry, and
     * the parameters are passed on as the JSON array's text.
     */
    private void openDocumentDownload(JSONObject jsonObject) {
        String downloadUrl = jsonObject.optString("downloadUrl");
        String fileName = jsonObject.optString("docName") + jsonObject.optString("docType", "");
        String method = jsonObject.optString("downloadType", "GET");

        String cookie = "";
        JSONObject headerJson = jsonObject.optJSONObject("downloadHttpHeaders");
        if (headerJson != null) {
            cookie = headerJson.optString("cookie", "");
        }

        String params = "";
        JSONArray arrayJson = jsonObject.optJSONArray("downloadHttpParams");
        if (arrayJson != null) {
            params = arrayJson.toString();
        }

        currentPageDownload(new XDownloadModel(downloadUrl, method, cookie, fileName, params));
    }

    /**
     * Pops the given item by removing its view, dropping it from the list and destroying it, then
     * shows the new top item, which openNewWebViewLoadUrl had made INVISIBLE. The listener hears
     * backPreWebView(exit) only when an item remains.
     */
    private void showPreviousTabItem(TabItemController tabItemController, boolean exit) {
        mWebViewContainer.removeView(tabItemController.getTabView());
        mTabItems.remove(tabItemController);
        tabItemController.destroy();

        TabItemController prev = getTopTabItem();
        if (prev != null) {
            prev.getTabView().setVisibility(View.VISIBLE);
            if (mTabFragmentInteractionListener != null) {
                mTabFragmentInteractionListener.backPreWebView(exit);
            }
        }
    }

    /**
     * Shows a progress dialog and runs the conversion on the io scheduler, delivering results on
     * the main thread so the dialog and web views are touched from the UI thread. On error the
     * dialog closes and the throwable's message is shown as a toast.
     */
    private void subscribeFilePreview(Flowable<String> filePreviewFlowable) {
        final DocPreviewDialog dialog = new DocPreviewDialog(mContext);
        dialog.setOnCancelPreviewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing the dialog alone would let the conversion keep running and later open a
                // page; disposing stops it from delivering.
                if (mDocPreviewDisposable != null && !mDocPreviewDisposable.isDisposed()) {
                    mDocPreviewDisposable.dispose();
                }
            }
        });
        dialog.show();
        mDocPreviewDisposable = filePreviewFlowable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String previewUrl) throws Exception {
                        if (!previewUrl.contains("_ysp_forcepc=1")) {
                            Uri uri = Uri.parse(previewUrl);
                            if (uri != null) {
                                Set<String> keys = uri.getQueryParameterNames();
                                if (keys != null && keys.size() > 0) {
                                    previewUrl = previewUrl + "&_ysp_forcepc=1";
                                } else {
                                    previewUrl = previewUrl + "?_ysp_forcepc=1";
                                }
                            }
                        }

                        dialog.dismiss();
                        // An external-preview config hands the URL to the listener. Without a
                        // listener, or with in-app preview, the URL opens as a new item on top of
                        // the stack.
                        if (mFilePreviewConfig.isExternalPreview() && mTabFragmentInteractionListener != null) {
                            mTabFragmentInteractionListener.filePreviewConvertResult(previewUrl);
                        } else {
                            openNewWebViewLoadUrl(previewUrl);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dialog.dismiss();
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Stack of tab items: peekLast is the visible top used by most operations, while the first
     * entry is the root that postNativeEvent and loadAdapterAction target.
     */
    private LinkedList<TabItemController> mTabItems = new LinkedList<>();

    /**
     * Only records the object and name pair; items receive the list through getXCloudJsModels.
     */
    public void addJavascriptInterface(Object jsInterface, String name) {
        xCloudJsModels.add(new XCloudJsModel(jsInterface, name));
    }

    /**
     * Writing the value into the arguments lets onCreate restore it after re-creation. The field
     * covers items created later, and the loop updates every existing item, hidden ones included.
     */
    public void changeWebDefaultFontSize(int textZoom){
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putInt(ARGS_WEB_VIEW_TEXT_ZOOM, textZoom);
        }
        this.mTextZoom = textZoom;

        for (TabItemController item : mTabItems) {
            item.setTextZoom(textZoom);
        }
    }

    /**
     * Calls stopCurrent on the top item and does nothing when the stack is empty.
     */
    public void forward(){
        TabItemController item = getTopTabItem();
        if (item != null) {
            item.stopCurrent();
        }
    }

    @Override
    public List<JavascriptInjectInterface> getJavascriptInterfaces() {
        return javascriptInterfaces;
    }

    @Override
    public List<XCloudJsModel> getXCloudJsModels() {
        return xCloudJsModels;
    }

    @Override
    public boolean isDebugMode() {
        return isDebugMode;
    }

    @Override
    public String getGlobalRTVersion() {
        return mGlobalRTVersion;
    }

    /**
     * Returning 0 when always-auto-login is set hides any stored time from the items. Otherwise
     * this is the last value given to updateLastSSOTime, starting at 0.
     */
    @Override
    public long optLastSSOTime() {
        if (isAlwaysAutoLogin) {
            return 0;
        }
        return mLastSSOLoginTimeStamp;
    }

    @Override
    public boolean isOpen2WebView() {
        return isDefault2WebView;
    }

    @Override
    public ArrayList<CookieModel> getCookieModels() {
        return mCookieModels;
    }

    /**
     * Decided by the listener; without one, no URL is handled here.
     */
    @Override
    public boolean shouldHandleNoMatcherUrlFromOpenWindow(String url) {
        if (mTabFragmentInteractionListener != null) {
            return mTabFragmentInteractionListener.shouldHandleNoMatcherUrlFromOpenWindow(url);
        }
        return false;
    }

    /**
     * Both loading hooks return false when no listener is set.
     */
    @Override
    public boolean hideAdapterLoading() {
        if (mTabFragmentInteractionListener != null) {
            return mTabFragmentInteractionListener.hideAdapterLoading();
        }
        return false;
    }

    @Override
    public boolean showAdapterLoading(String url) {
        if (mTabFragmentInteractionListener != null) {
            return mTabFragmentInteractionListener.showAdapterLoading(url);
        }
        return false;
    }

    @Override
    public DeveloperAppModel getDeveloperAppModel() {
        return mDeveloperAppModel;
    }

    /**
     * Reads capture options from JSON with defaults: quality 100, source "camera" (lowercased),
     * 500 by 500, saved to album, no editing. Empty options or malformed JSON end here without
     * ever calling the callback.
     */
    @Override
    public void getPicture(String optionsJson, final JsCallback callback) {
        if (!TextUtils.isEmpty(optionsJson)) {
            try {
                JSONObject json = new JSONObject(optionsJson);
                CaptureOptions captureOptions = new CaptureOptions();
                captureOptions.setQuality(json.optInt("quality", 100));
                captureOptions.setSourceType(CaptureOptions.SourceType.fromValue(json.optString("sourceType", "camera").toLowerCase()));
                captureOptions.setMaxWidth(json.optInt("targetWidth", 500));
                captureOptions.setMaxHeight(json.optInt("targetHeight", 500));
                captureOptions.setSaveToAlbum(json.optBoolean("saveToPhotoAlbum", true));
                captureOptions.setAllowEdit(json.optBoolean("allowEdit", false));

                // CameraUtil gets this fragment so its result arrives through onActivityResult,
                // which passes every result to CameraUtil first.
                CameraUtil.getInstance().obtainPicture(TabFragment.this, captureOptions, new CameraUtil.OnObtainPictureLisenter() {
                    @Override
                    public void obtainPicture(Bitmap bitmap) {
                        // A null bitmap means no picture, and the callback is not invoked in that
                        // case.
                        if (bitmap == null) {
                            return;
                        }
                        String value;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Encodes the bitmap as PNG, which is lossless so the quality argument has
                        // no effect, then as Base64 with DEFAULT flags, which breaks lines in the
                        // output. The bitmap is recycled only after the string is built.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        byte[] bytes = bos.toByteArray();
                        value = new String(Base64.encode(bytes, Base64.DEFAULT));
                        callback.onCallback(value);
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passed to the listener when one is set; without it the callback never fires.
     */
    @Override
    public void scanQRCode(final JsCallback callback) {
        if (qrCodeDecoderListener != null) {
            qrCodeDecoderListener.scanQRCode(callback);
        }
    }

    @Override
    public void locationBegin(final JsCallback callback) {
        if (pageLocationListener != null) {
            pageLocationListener.locationBegin(callback);
        }
    }

    /**
     * Stored credentials for the host are offered only on the handler's first attempt, so a
     * rejected login is not retried with the same pair. Instead it falls through to the listener,
     * and the result reports whether either side handled the request.
     */
    @Override
    public boolean onEnterHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        boolean isHandler = false;
        if (mHttpAuthModels != null) {
            for (HttpAuthModel model : mHttpAuthModels) {
                if (host.equals(model.getHost())) {
                    if (handler.isFirstAttempt()) {
                        handler.proceed(model.getUserName(), model.getPassword());
                        isHandler = true;
                        break;
                    }
                }
            }
        }
        if (!isHandler && mTabFragmentInteractionListener != null) {
            isHandler = mTabFragmentInteractionListener.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
        return isHandler;
    }

    /**
     * Both checks are false when the stack is empty.
     */
    public boolean isCurrentPageSupportOpenPC() {
        TabItemController item = getTopTabItem();
        return item != null && item.hasAdapter();
    }

    public boolean isCurrentYspWebApp() {
        TabItemController item = getTopTabItem();
        return item != null && item.canHandleUrl();
    }

    /**
     * Title of the top item's web view, or "" with no items.
     */
    public String getTopItemWebViewTitle() {
        TabItemController item = getTopTabItem();
        if (item != null) {
            return item.getWebView().getTitle();
        }
        return "";
    }

    public String getTopItemOriginUrl() {
        TabItemController item = getTopTabItem();
        if (item != null) {
            return item.getUrlField();
        }
        return "";
    }

    public boolean isTopWebViewAdapter() {
        TabItemController item = getTopTabItem();
        if (item != null) {
            return item.hasAdapter();
        }
        return false;
    }

    /**
     * True before onViewCreated and again after onDestroyView, so callers can tell whether the
     * view is live.
     */
    public boolean isViewDestroy() {
        return isViewDestroy;
    }

    /**
     * Reduces the stack to its root item, makes the root visible again if a pushed item had hidden
     * it, and sends it the action. With an empty stack no action is sent.
     */
    public void loadAdapterAction(String action) {
        int size = mTabItems.size();
        // Keep only the first tab item; the others are destroyed shortly after being removed
        if (size > 1) {
            // Walks from the end so removals never shift the indices still to be visited: with 3
            // items it removes index 2, then index 1.
            for (int i = size - 1; i > 0; i--) {
                final TabItemController item = mTabItems.get(i);
                mWebViewContainer.removeView(item.getTabView());
                mTabItems.remove(item);
                mWebViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item.destroy();
                    }
                }, 200);
            }
        }
        if (mTabItems.size() == 1) {
            TabItemController item = mTabItems.get(0);
            View view = item.getTabView();
            if (view.getVisibility() == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            item.sendNativeEvent(action);
        }
    }

    /**
     * The script goes only to the top item.
     */
    public void loadJSApi(String script) {
        TabItemController item = getTopTabItem();
        if (item != null) {
            item.loadUrlInViews(script);
        }
    }

    @Override
    public String getMenu() {
        return mMenu;
    }

    /**
     * Ignores the call when any of the three values is empty. Otherwise it removes the first entry
     * for the host, appends a new model at the end and creates the list if none existed. Writing
     * the list into the arguments keeps the change across re-creation. findHttpAuthorization and
     * onEnterHttpAuthRequest then use the new credentials.
     */
    public void notifyHttpAuthDataChanged(String host, String username, String password) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }

        HttpAuthModel authModel = null;
        if (mHttpAuthModels != null) {
            for (HttpAuthModel model : mHttpAuthModels) {
               if (model.getHost().equals(host)) {
                   authModel = model;
                   break;
               }
            }
        } else {
            mHttpAuthModels = new ArrayList<>();
        }
        if (authModel != null) {
            mHttpAuthModels.remove(authModel);
        }
        mHttpAuthModels.add(new HttpAuthModel(host, username, password));
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putParcelableArrayList(ARGS_HTTP_AUTHORIZATIONS, mHttpAuthModels);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CameraUtil sees every result first so getPicture can complete, and the two chooser codes
        // are then routed to the top item.
        CameraUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
            case FACE_WEB_VIEW_FILE_CHOOSER_RESULT_CODE:
                openFileChooser(data, requestCode);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned whenever the activity implements the listener, replacing any listener set
        // earlier. onCreate consults the parent fragment only if this left the field null.
        if (context instanceof OnFragmentInteractionListener) {
            mTabFragmentInteractionListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * With at most one item the whole fragment goes away. executePendingTransactions makes the
     * removal finish before TabManager drops it and the listener hears backTop. With more items
     * only the given item is popped, and exit=true tells the listener a window was closed.
     */
    @Override
    public void onCloseWindow(TabItemController item) {
        if (mTabItems.size() <= 1) {
            FragmentManager manager = getFragmentManager();
            manager.beginTransaction().remove(this).commit();
            manager.executePendingTransactions();
            TabManager.getInstance().removeView(TabFragment.this);
            if (mTabFragmentInteractionListener != null) {
                mTabFragmentInteractionListener.backTop();
            }
        } else {
            showPreviousTabItem(item, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments from newInstance or Builder, because getArguments is used without a
        // null check. Absent keys give the defaults shown: two web views true, debug false,
        // auto-login false, zoom 100.
        mContext = getActivity();

        // Resetting the flag makes the receiver skip the first connected broadcast after this
        // registration.
        netStateFlag = true;

        Bundle args = getArguments();
        mStartUrl = args.getString(ARGS_START_URL);
        mMenu = args.getString(ARGS_APP_MENU);
        mDeveloperAppModel = args.getParcelable(ARGS_DEVELOP_APP_MODEL);
        isDefault2WebView = args.getBoolean(ARGS_DEFAULT_SUPPORT_TWO_WEB_VIEW, true);
        isDebugMode = args.getBoolean(ARGS_DEBUG_MODEL, false);
        mGlobalRTVersion = args.getString(ARGS_GLOBAL_RT);
        mCookieModels = args.getParcelableArrayList(ARGS_COOKIE_ARRAY_LIST);
        mWaterMarkConfig = args.getParcelable(ARGS_WATER_MARK_CONFIG);
        isAlwaysAutoLogin = args.getBoolean(ARGS_ALWAYS_AUTO_LOGIN, false);
        mFilePreviewConfig = args.getParcelable(ARGS_FILE_PREVIEW_CONFIG);
        mTextZoom = args.getInt(ARGS_WEB_VIEW_TEXT_ZOOM, 100);
        mHttpAuthModels = args.getParcelableArrayList(ARGS_HTTP_AUTHORIZATIONS);
        mUrlTokenSSOModels = args.getParcelableArrayList(ARGS_URL_TOKEN_MODE_SSOS);
        mRequestHeaderSSOModels = args.getParcelableArrayList(ARGS_REQUEST_HEADERS_MODE_SSOS);
        userAgent = args.getString(ARGS_WEB_VIEW_USER_AGENT);

        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (mTabFragmentInteractionListener == null && parentFragment instanceof OnFragmentInteractionListener) {
                mTabFragmentInteractionListener = (OnFragmentInteractionListener) parentFragment;
            }
        }

        IntentFilter mNetChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered against the activity context and unregistered in onDestroy; the pair must
        // stay together.
        mContext.registerReceiver(mNetChangeReceiver, mNetChangeFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view and its items are kept across onDestroyView, so a second onCreateView
        // returns the same views instead of building a new first item.
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.fragment_tab, container, false);
        mWaterMarkView = (WaterMarkView) mRootView.findViewById(R.id.water_mark_view);
        initWaterMarkView();
        mWebViewContainer = (FrameLayout) mRootView.findViewById(R.id.fl_web_view_container);
        // The first item loads the start URL with the current zoom and is added to the list before
        // initViews runs.
        TabItemController item = new TabItemController(mContext, mStartUrl, mTextZoom, TabFragment.this);
        if (!TextUtils.isEmpty(userAgent)) {
            item.setCurrentUrl(userAgent);
        }
        mTabItems.add(item);
        item.initViews();
        View rootView = item.getTabView();
        mWebViewContainer.addView(rootView);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mNetChangeReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewDestroy = true;
    }

    /**
     * Invalid JSON is logged and dropped. Documents whose extInfo is "JINGE" or "ZHONGJIAO" are
     * converted locally when a preview config exists, or otherwise passed raw to the listener's
     * kingGridFile; with neither, nothing happens. All other documents go through
     * openDocumentDownload.
     */
    @Override
    public void onOpenDocumentFile(final String data) {
        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dataJson != null) {

            String extInfo = dataJson.optString("extInfo");
            boolean isKingGridFile = false;
            if (!TextUtils.isEmpty(extInfo) && ("JINGE".equals(extInfo) || "ZHONGJIAO".equals(extInfo))) {
                isKingGridFile = true;
            }

            if (isKingGridFile) {
                if (mFilePreviewConfig != null) {
                    kingGridDocPreview(dataJson.optString("downloadUrl"), data);
                } else if (mTabFragmentInteractionListener != null) {
                    mTabFragmentInteractionListener.kingGridFile(data);
                }
            } else {
                openDocumentDownload(dataJson);
            }
        }
    }

    /**
     * Opens the system picker for any openable file type; the result comes back under
     * FILE_CHOOSER_RESULT_CODE.
     */
    @Override
    public void onOpenFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(
                Intent.createChooser(i, getString(R.string.file_chooser)),
                FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Same picker as onOpenFileChooser but under the second request code; returning true reports
     * that the chooser was shown.
     */
    @Override
    public boolean onShowFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(
                Intent.createChooser(i, getString(R.string.file_chooser)),
                FACE_WEB_VIEW_FILE_CHOOSER_RESULT_CODE);
        return true;
    }

    /**
     * Back handling: with an empty stack the listener hears backTop, and an item without a web
     * view is closed as a window. An item with an adapter gets setJsCallbackFromView, and any
     * other item is asked to go back in its own history.
     */
    public void onTabBack() {
        TabItemController item = getTopTabItem();
        if (item != null) {
            if (item.getWebView() != null) {
                if (item.hasAdapter()) {
                    item.setJsCallbackFromView();
                } else {
                    item.goBackIfPossible();
                }
            } else {
                onCloseWindow(item);
            }
        } else {
            if (mTabFragmentInteractionListener != null) {
                mTabFragmentInteractionListener.backTop();
            }
        }
    }

    /**
     * Starts true because no view exists until onViewCreated.
     */
    private boolean isViewDestroy = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewDestroy = false;
    }

    /**
     * Forwards the URL whichever item reported it, not only the top one.
     */
    @Override
    public void onWebViewUrlChanged(String url, TabItemController item) {
        if (mTabFragmentInteractionListener != null) {
            mTabFragmentInteractionListener.webViewUrlChanged(url);
        }
    }

    /**
     * Called from onActivityResult; the top item receives the chooser's data and request code.
     */
    public void openFileChooser(Intent data, int requestCode) {
        TabItemController item = getTopTabItem();
        if (item != null) {
            item.handleFileChooserResult(data, requestCode);
        }
    }

    @Override
    public void openNewWebViewLoadUrl(String url) {
        // When offline, shows a toast and creates no item.
        if (!NetUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, getString(R.string.net_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }

        TabItemController tempItem;
        TabItemController item;
        tempItem = getTopTabItem();
        if (tempItem != null) {
            // INVISIBLE rather than GONE: showPreviousTabItem and loadAdapterAction later make
            // this view VISIBLE again, and loadAdapterAction checks for INVISIBLE explicitly.
            tempItem.getTabView().setVisibility(View.INVISIBLE);
        }
        item = new TabItemController(mContext, url, mTextZoom, TabFragment.this);
        if (mStartUrl.startsWith(YSP_PROTOCOL)) {
            item.setUrlField(CommonUtils.getHost(mStartUrl));
        }
        item.initViews();
        mTabItems.add(item);
        View rootView = item.getTabView();
        mWebViewContainer.addView(rootView);
    }

    public void openPCPage() {
        TabItemController item = getTopTabItem();
        if (item != null) {
            item.openInBrowser();
        }
    }

    /**
     * Sends to the first (root) item, not the top one; an empty stack ignores the event.
     */
    public void postNativeEvent(NativeEvent event) {
        TabItemController tabItemController = mTabItems.peekFirst();
        if (tabItemController != null) {
            tabItemController.sendNativeEvent(event.getAction());
        }
    }

    /**
     * When offline, shows a toast instead of reloading; otherwise reloads the top item.
     */
    public void refresh() {
        if (!NetUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, getString(R.string.net_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }

        TabItemController item = getTopTabItem();
        if (item != null) {
            item.reloadCurrent();
        }
    }

    /**
     * Destroys every item and empties the stack and container, then releases the watermark
     * surface. The null checks let it run even if onCreateView never ran.
     */
    public void release() {
        for (TabItemController controller : mTabItems) {
            controller.destroy();
        }
        mTabItems.clear();

        if (mWebViewContainer != null) {
            mWebViewContainer.removeAllViews();
        }

        if (mWaterMarkView != null) {
            SurfaceHolder holder = mWaterMarkView.getHolder();
            if (holder != null) {
                Surface surface = holder.getSurface();
                if (surface != null) {
                    surface.release();
                }
            }
        }
    }

    public void setEnterDownloadListener(EnterDownloadListener enterDownloadListener) {
        this.enterDownloadListener = enterDownloadListener;
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener mTabFragmentInteractionListener) {
        this.mTabFragmentInteractionListener = mTabFragmentInteractionListener;
    }

    public void setPageLocationListener(PageLocationListener pageLocationListener) {
        this.pageLocationListener = pageLocationListener;
    }

    public void setQrCodeDecoderListener(QRCodeDecoderListener qrCodeDecoderListener) {
        this.qrCodeDecoderListener = qrCodeDecoderListener;
    }

    /**
     * Delegates URL interception to the listener; without one, false is returned.
     */
    @Override
    public boolean shouldWebLoadUrlSelf(XWalkView view, String url) {
        if (mTabFragmentInteractionListener != null) {
            return mTabFragmentInteractionListener.shouldInterceptWebViewShouldOverrideUrlLoadingMethod(view, url);
        }
        return false;
    }

    /**
     * Null without a listener; the empty string is returned for the gateway key in the same case.
     */
    @Override
    public AutoLoginModel getAutoLoginConfig(String url) {
        if (mTabFragmentInteractionListener != null) {
            return mTabFragmentInteractionListener.getAutoLoginModel(url);
        }
        return null;
    }

    @Override
    public String getSecurityGatewayKey() {
        if (mTabFragmentInteractionListener != null) {
            return mTabFragmentInteractionListener.getSecurityGatewayKey();
        }
        return "";
    }

    /**
     * An empty stack does nothing. A single item stays and the listener hears backTop. Otherwise
     * the item is popped with exit=false.
     */
    @Override
    public void tabItemBack(TabItemController item) {
        if (mTabItems.size() == 0) {
            return;
        }
        if (mTabItems.size() == 1) {
            if (mTabFragmentInteractionListener != null) {
                mTabFragmentInteractionListener.backTop();
            }
        } else {
            showPreviousTabItem(item, false);
        }
    }

    @Override
    public void updateLastSSOTime(long time) {
        mLastSSOLoginTimeStamp = time;
    }

    /**
     * Updates only the arguments; mMenu is read in onCreate, so getMenu returns the new menu only
     * after the fragment is created again.
     */
    public void updateMenu(String appMenu) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString(ARGS_APP_MENU, appMenu);
        }
    }

    /**
     * Only the top item's progress passes through; any other reporter, or a null item, is sent as
     * 0. A hidden item at 60 reaches the listener as 0.
     */
    @Override
    public void updateProgress(TabItemController item, int progress) {
        TabItemController tempItem = getTopTabItem();

        if (mTabFragmentInteractionListener != null) {
            if (item == null || tempItem != item) {
                progress = 0;
                mTabFragmentInteractionListener.tabProgressChanged(progress);
            } else {
                mTabFragmentInteractionListener.tabProgressChanged(progress);
            }
        }
    }

    /**
     * When the download URL is the item's own URL field, that item is closed first. Without a
     * preview config this goes through onCloseWindow, which removes the whole fragment if it was
     * the only item; with one, the item is simply popped. The download then goes to the external
     * listener if set, or through currentPageDownload.
     */
    @Override
    public void yspDownload(TabItemController item, String url, XDownloadModel xDownloadModel) {
        if (url.equals(item.getUrlField())) {
            if (mFilePreviewConfig == null) {
                onCloseWindow(item);
            } else {
                showPreviousTabItem(item, false);
            }
        }

        if (enterDownloadListener != null) {
            enterDownloadListener.onDownload(url, xDownloadModel);
        } else {
            currentPageDownload(xDownloadModel);
        }
    }

    public String getStartURL() {
        return mStartUrl;
    }

    /**
     * Captures a new snapshot only when asked and a top item exists; otherwise returns the cached
     * one, which starts as "".
     */
    public String getTabAvatarName(boolean reScreenPictures) {
        if (reScreenPictures) {
            TabItemController topTabItem = getTopTabItem();
            if (topTabItem != null) {
                mViewSnapshot = topTabItem.captureCurrentView();
            }
        }
        return mViewSnapshot;
    }

    /**
     * Null when the stack is empty; most callers check for this.
     */
    public TabItemController getTopTabItem() {
        return mTabItems.peekLast();
    }

    public String getURLFromAddrBar() {
        TabItemController topTabItem = getTopTabItem();
        if (topTabItem != null) {
            return topTabItem.getCurrentUrl();
        }
        return "";
    }

    /**
     * Empty string when no item exists; otherwise the top item's user agent.
     */
    public String getUserAgent() {
        if (getTopTabItem() == null) {
            return "";
        }
        return getTopTabItem().getUserAgentString();
    }

    private String mViewSnapshot = "";

    /**
     * Returns the params of the first model with a non-empty host equal to the given host, or ""
     * when none matches or no list was configured.
     */
    @Override
    public String getUrlToken(String host) {
        if (mUrlTokenSSOModels != null) {
            for (UrlTokenSSOModel model : mUrlTokenSSOModels) {
                String modelHost = model.getHost();
                if (!TextUtils.isEmpty(modelHost) && modelHost.equals(host)) {
                    return model.getParams();
                }
            }
        }
        return "";
    }

    @Override
    public ArrayList<RequestHeaderSSOModel> getRequestHeaderSSOModels() {
        return mRequestHeaderSSOModels;
    }

    /**
     * Written only by updateLastSSOTime; starts at 0.
     */
    private long mLastSSOLoginTimeStamp = 0;

    /**
     * Set true in onCreate and cleared by the first connected broadcast.
     */
    private boolean netStateFlag = true;

    /**
     * Handles only connectivity changes and only while a top item exists. A connected, available
     * network is reported as (true, true) on Wi-Fi and (true, false) otherwise, except for the
     * first connected broadcast. Any other state is reported as (false, false). A disconnect
     * arriving first is still reported and leaves the skip flag set for the next connection.
     */
    private BroadcastReceiver mNetChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    TabItemController item = getTopTabItem();
                    if (item != null) {
                        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            NetworkInfo info = cm.getActiveNetworkInfo();
                            if (info != null && info.isConnected() && info.isAvailable()) {
                                // The first connected broadcast after registering is skipped
                                if (netStateFlag) {
                                    netStateFlag = false;
                                    break;
                                }
                                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                    item.notifyNetworkState(true, true);
                                } else {
                                    item.notifyNetworkState(true, false);
                                }
                            } else {
                                item.notifyNetworkState(false, false);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Implemented by the host activity or parent fragment, or supplied through
     * setOnFragmentInteractionListener. Every call site checks for null, so each method is
     * optional at runtime.
     */
    public interface OnFragmentInteractionListener {

        void backTop();

        void backPreWebView(boolean isCloseWindow);

        void webViewUrlChanged(String url);

        void tabProgressChanged(int progress);

        boolean shouldHandleNoMatcherUrlFromOpenWindow(String url);

        boolean shouldInterceptWebViewShouldOverrideUrlLoadingMethod(XWalkView view, String url);

        AutoLoginModel getAutoLoginModel(String url);

        boolean onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm);

        void filePreviewConvertResult(String url);

        void kingGridFile(String data);

        boolean hideAdapterLoading();

        boolean showAdapterLoading(String url);

        String getSecurityGatewayKey();
    }

    /**
     * Collects settings into one Bundle and attaches it as the arguments in build; any setter left
     * out falls back to the defaults in onCreate.
     */
    public static class Builder {

        protected Bundle bundle;

        public Builder() {
            bundle = new Bundle();
        }

        public TabFragment build() {
            TabFragment tabFragment = new TabFragment();
            tabFragment.setArguments(bundle);
            return tabFragment;
        }

        public Builder setAlwaysAutoLogin(boolean isAlways) {
            bundle.putBoolean(ARGS_ALWAYS_AUTO_LOGIN, isAlways);
            return this;
        }

        public Builder setAppMenu(String appMenu) {
            bundle.putString(ARGS_APP_MENU, appMenu);
            return this;
        }

        public Builder setCookies(ArrayList<CookieModel> cookieModels) {
            bundle.putParcelableArrayList(ARGS_COOKIE_ARRAY_LIST, cookieModels);
            return this;
        }

        public Builder setDebugMode(boolean isDebugMode) {
            bundle.putBoolean(ARGS_DEBUG_MODEL, isDebugMode);
            return this;
        }

        public Builder setDefault2WebView(boolean use2WebView) {
            bundle.putBoolean(ARGS_DEFAULT_SUPPORT_TWO_WEB_VIEW, use2WebView);
            return this;
        }

        public Builder setDeveloperAppModel(DeveloperAppModel developerAppModel) {
            bundle.putParcelable(ARGS_DEVELOP_APP_MODEL, developerAppModel);
            return this;
        }

        public Builder setFilePreview(FilePreviewConfig filePreview) {
            bundle.putParcelable(ARGS_FILE_PREVIEW_CONFIG, filePreview);
            return this;
        }

        public Builder setGlobalRuntime(String globalRuntime) {
            bundle.putString(ARGS_GLOBAL_RT, globalRuntime);
            return this;
        }

        public Builder setHttpAuthorizations(ArrayList<HttpAuthModel> httpAuthModels) {
            bundle.putParcelableArrayList(ARGS_HTTP_AUTHORIZATIONS, httpAuthModels);
            return this;
        }

        public Builder setRequestHeaderSSO(ArrayList<RequestHeaderSSOModel> requestHeaderSSOModels) {
            bundle.putParcelableArrayList(ARGS_REQUEST_HEADERS_MODE_SSOS, requestHeaderSSOModels);
            return this;
        }

        public Builder setTextZoom(int textZoom) {
            bundle.putInt(ARGS_WEB_VIEW_TEXT_ZOOM, textZoom);
            return this;
        }

        /**
         * Needed: onCreateView loads this URL in the first item, and openNewWebViewLoadUrl tests
         * its prefix.
         */
        public Builder setUrl(@NonNull String startUrl) {
            bundle.putString(ARGS_START_URL, startUrl);
            return this;
        }

        public Builder setUrlTokenSSO(ArrayList<UrlTokenSSOModel> urlTokenSSOModels) {
            bundle.putParcelableArrayList(ARGS_URL_TOKEN_MODE_SSOS, urlTokenSSOModels);
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            bundle.putString(ARGS_WEB_VIEW_USER_AGENT, userAgent);
            return this;
        }

        public Builder setWaterMark(WaterMarkConfig waterMark) {
            bundle.putParcelable(ARGS_WATER_MARK_CONFIG, waterMark);
            return this;
        }
    }
}
