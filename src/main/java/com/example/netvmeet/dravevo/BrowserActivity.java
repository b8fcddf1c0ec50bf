/*
 * Hosts a web page inside an SDK tab fragment and lets that page open attachments through a
 * JavaScript bridge. onCreate reads the "back_text", "URL" and "URL1" extras to choose the page
 * URL and the attachment base (urlTrue/fujiangetUrl), configures the SDK and requests
 * authorization. On success() the fragment is built and given a bridge object whose fujian method
 * picks a branch by source type. That method downloads bytes with blocking OkHttp calls, caches
 * them in MyApplication maps or under /storage/emulated/0/BX, and sends office files through
 * SocketClient for conversion before opening a viewer activity with the matching cache key.
 * Separate helpers scrape attachment pages and queue DownloadManager jobs into the OA and Email
 * folders, and delete those folders when the attachment list is empty.
 */
package com.example.netvmeet.dravevo;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.netvmeet.R;
import com.fentara.netsocket.tool.FileTool;
import com.example.netvmeet.oldOA.LoginBean;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Util;
import com.google.gson.Gson;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj12;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.dravevo.core.common.Callback;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.AutoLoginModel;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.ui.TabFragment;
import com.dravevo.redcore.gateway.SecurityTool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkView;

/**
 * Acts as the SDK Callback, so authRequest ends in success() or error(), and as the tab listener.
 * Most listener methods here return false or null or do nothing. backTop is the exception: it
 * finishes the activity.
 */
public class BrowserActivity extends AppCompatActivity implements Callback, TabFragment.OnFragmentInteractionListener {
    /**
     * Never used directly. getSecurityGatewayKey passes it through SecurityTool.generateAppendKey
     * on each call.
     */
    private static final String KEY = "33333333333333333333333333333333";
    /**
     * Bound by ButterKnife.bind in onCreate. The bind must run before the title is set from the
     * "back_text" extra, or this field is still null.
     */
    @BindView(R.id.tv_title) protected TextView tvTitle;
    /**
     * Stays null until success() builds it, and stays null for good if authorization ends in
     * error(). That is why refresh, back handling and onDestroy all check it first.
     */
    public TabFragment mTabFragment;
    private ImageView ivSetting;
    /**
     * Page address taken from the "URL" extra. The fragment loads it, and the bridge method
     * getProt returns it.
     */
    private String url;
    private String url1;
    /**
     * Base address for attachment downloads. Only the OA branch and the default branch in onCreate
     * assign it. getFile and getEmailFile append paths to it.
     */
    private String urlTrue;
    private String emailStr="";
    private int progress = 0;
    private int count = 0;
    private String[] domains;
    /**
     * Shown at the end of onCreate. It is dismissed by whichever SDK callback arrives, success()
     * or error().
     */
    private LoadingDialog mLoadingDialog;
    private String fujiangetUrl;
    LoginBean loginBean = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // Runs before authRequest at the end of onCreate, so the server address and the reflective
        // init are in place when authorization starts.
        initYSPSDk();
        ButterKnife.bind(this);
        // Accepts cookies and then removes every stored cookie. Each opening of this activity
        // therefore starts the web view without earlier session cookies.
        XWalkCookieManager cookieManager = new XWalkCookieManager();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        // The "back_text" extra is required. getStringExtra returns null when it is missing, and
        // the contains calls below would then throw NullPointerException.
        tvTitle.setText(getIntent().getStringExtra("back_text"));
        ivSetting = (ImageView) findViewById(R.id.iv_setting);
        // The settings icon appears when the title contains "OA" or "邮件". onClickEvent then opens
        // BrowserSettingActivity with the same title as its type.
        if (getIntent().getStringExtra("back_text").contains("OA")||getIntent().getStringExtra("back_text").contains("邮件")) {
            ivSetting.setVisibility(View.VISIBLE);
        } else {
            ivSetting.setVisibility(View.GONE);
        }

        // The branches are tested in order, so a title containing both "报销" and "OA" takes the
        // first branch. In that branch urlTrue is not assigned here.
        if (getIntent().getStringExtra("back_text").contains("报销")) {
            url = getIntent().getStringExtra("URL");
            url1 = getIntent().getStringExtra("URL1");
        } else if (getIntent().getStringExtra("back_text").contains("OA")){
            url = getIntent().getStringExtra("URL");
            urlTrue=url;
        }else{
            url = getIntent().getStringExtra("URL");
            url1=getIntent().getStringExtra("URL1");
            urlTrue="http://" + Tool.host("203.0.113.10") + ":"+url1;
            emailStr=urlTrue+"/mail/";
        }
       // Plain string concatenation. Whatever urlTrue holds at this point, including null, becomes
       // the text before the trailing slash.
       fujiangetUrl=urlTrue+"/";
        domains = Util.getDomains();
        mLoadingDialog=new LoadingDialog(this);
        mLoadingDialog.setTitle("加载中，请稍候...");
        mLoadingDialog.show();
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment tabFragment = fragmentManager.findFragmentByTag(TabFragment.class.getName());

            // 为了避免旧的 TabFragment 和新的 TabFragment 共存，界面显示混乱，我们在 onCreate 中
            // 立即移除掉系统因 activity 销毁后重建而保存下来的 TabFragment 对象
            if (tabFragment != null) {
                fragmentManager.beginTransaction().remove(tabFragment).commit();
                // Runs the removal at once rather than later, so the stale fragment is gone before
                // success() adds a new one under the same class-name tag.
                fragmentManager.executePendingTransactions();
            }
        }
        // 发起 SDK 授权，结果通过 success / error 回调
        XCloudSDKManager.getInstance().authRequest(BrowserActivity.this,BrowserActivity.this);


    }


    /**
     * Points the SDK at a fixed server on port 10001, then calls the manager's private
     * privateInit(Context) through reflection. Any reflective failure, such as
     * NoSuchMethodException or an exception thrown inside the call, is printed and ignored, so
     * onCreate carries on to authRequest.
     */
    private void initYSPSDk() {
        XCloudSDKManager.getInstance().configServer("http://" + Tool.host("203.0.113.20") + ":10001", "sdk.example");
        Class clazz = XCloudSDKManager.getInstance().getClass();
        try {
            Method method = clazz.getDeclaredMethod("privateInit", Context.class);
            method.setAccessible(true);
            method.invoke(XCloudSDKManager.getInstance(), BrowserActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void success() {
        // Clears the Email1 folder on external storage each time authorization succeeds. This
        // happens before the page and its bridge are set up.
        FileTool.deleteRecursive(new File("/storage/emulated/0/Email1/"));

        mLoadingDialog.dismiss();
        FilePreviewConfig.Builder filePreviewConfig = new FilePreviewConfig.Builder();
        // 设置文件转换的服务 Server 地址
        filePreviewConfig.setDocConvertServer("http://" + Tool.host("203.0.113.30") + ":8080");
        // 设置文件转换的类型
        filePreviewConfig.setType(FilePreviewConfig.TYPE_ONLINE_PREVIEW);
        // 创建 fragment 并传递预览配置以及自定义的 url
        mTabFragment = new TabFragment.Builder().setFilePreview(filePreviewConfig.build()).setUrl(url).setDefault2WebView(false).build();
        // 给 webview 添加 js 回调接口
        mTabFragment.addJavascriptInterface(new Object() {

            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public String sendTitleToJS() {
                return getIntent().getStringExtra("back_text");
            }

            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public String getProt() {
                return url;
            }
            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public String getUserName() {
                // Hands the page the values stored in MyApplication.employeeNo and
                // MyApplication.spPwd, so the page can read the login name and password.
                return MyApplication.employeeNo;
            }

            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public String getPassword() {
                return MyApplication.spPwd;
            }
            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void showPasswordError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"密码错误,请在设置中重置OA密码！",Toast.LENGTH_SHORT).show();
                       finish();
                    }
                });

            }
            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void fujian(final String type, final String dbName,
                               final String fileName, final String filename, String cookie) {
                if (type.equals("ERP")) {
                    try {
                        // Matches by substring anywhere in the name, not by extension. Example:
                        // "zipcode.pdf" contains "zip" and goes to AttachFilActivity, which is
                        // started with no extras.
                        if (fileName.contains("zip") || fileName.contains("rar") || fileName.contains("vsd") || fileName.contains("csv")) {
                            Intent attachIntent = new Intent(BrowserActivity.this, AttachFilActivity.class);
                            startActivity(attachIntent);
                        } else if (fileName.contains(".png") || fileName.contains(".jpeg") || fileName.contains(".tiff") ||
                                fileName.contains(".jpg") || fileName.contains(".JPG") || fileName.contains(".gif")) {
                            Intent attachIntent = new Intent(BrowserActivity.this, AttachImageviewActivity.class);
                            attachIntent.putExtra("fileName", fileName);
                            attachIntent.putExtra("isHtml", true);
                            attachIntent.putExtra("type", type);
                            startActivity(attachIntent);
                        }else {
                            // ERP content is cached in logoCache under fileName alone.
                            // getFileStream is called with an empty dbName, so its key "" +
                            // fileName is the same key.
                            if (MyApplication.logoCache != null && MyApplication.logoCache.containsKey(fileName)) {
                                Intent attachIntent = new Intent(BrowserActivity.this, AttachImageActivity.class);
                                attachIntent.putExtra("fileName", fileName);
                                attachIntent.putExtra("isHtml", true);
                                attachIntent.putExtra("type", type);
                                startActivity(attachIntent);
                            } else {
                                Toast.makeText(BrowserActivity.this, "正在加载中...", Toast.LENGTH_SHORT).show();
                                // getERPfujian blocks on the network, so the ERP download runs on
                                // a new thread. A null or empty result ends that thread silently.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        byte[] sbytes = getERPfujian(dbName,cookie);
                                        if (sbytes != null && sbytes.length > 0) {
                                            Msgobj12 msgobj = new Msgobj12();
                                            // The first match wins. "docx" contains "doc" and
                                            // "xlsx" contains "xls", so both go to conversion. A
                                            // name containing both "doc" and "ppt" is sent as
                                            // doc2pdf. Any other type is cached raw and shown
                                            // directly.
                                            if (fileName.contains("doc")
                                                    || fileName.contains("Doc")) {
                                                msgobj.data = sbytes;
                                                msgobj.type = InfoType.doc2pdf;
                                                getFileStream("", fileName, msgobj, type);
                                            } else if (fileName.contains("xls")
                                                    ) {
                                                msgobj.data = sbytes;
                                                msgobj.type = InfoType.xls2pdf;
                                                getFileStream("", fileName, msgobj, type);
                                            } else if (fileName
                                                    .contains("ppt")) {
                                                msgobj.data = sbytes;
                                                msgobj.type = InfoType.ppt2pdf;
                                                getFileStream("", fileName, msgobj, type);
                                            } else {
                                                MyApplication.logoCache.put(
                                                        fileName, sbytes);
                                                Intent attachIntent = new Intent(
                                                        BrowserActivity.this,
                                                        AttachImageActivity.class);
                                                attachIntent.putExtra(
                                                        "fileName",
                                                        fileName);
                                                attachIntent.putExtra(
                                                        "isHtml", true);
                                                attachIntent.putExtra("type", type);
                                                startActivity(attachIntent);
                                            }

                                        }
                                    }
                                }).start();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type.equals("Email")) {
                    String baseUrl = dbName + "/0/" + fileName
                            + "/$file/" + filename;
                    if (filename.contains("zip") || filename.contains("rar") || filename.contains("vsd") || filename.contains("csv")) {
                        Intent attachIntent = new Intent(BrowserActivity.this,
                                AttachFilActivity.class);
                        startActivity(attachIntent);
                    } else if (filename.contains(".png") || filename.contains(".jpeg") || filename.contains(".tiff") ||
                            filename.contains(".jpg") || filename.contains(".JPG") || filename.contains(".gif")) {
                        Intent attachIntent = new Intent(BrowserActivity.this,
                                AttachImageviewActivity.class);
                        attachIntent.putExtra("fileName", filename);
                        attachIntent.putExtra("isHtml", true);
                        attachIntent.putExtra("dbName", fileName);
                        attachIntent.putExtra("type", "SPEmail");
                        startActivity(attachIntent);
                    } else {
                        // iconCache is keyed by document id plus attachment name.
                        // getFileStream(fileName, filename, ...) stores under dbName + fileName,
                        // which is the same concatenation, so a later tap on this attachment finds
                        // it here.
                        if (MyApplication.iconCache != null && MyApplication.iconCache.containsKey(fileName + filename)) {
                            Intent attachIntent = new Intent(BrowserActivity.this, AttachImageActivity.class);
                            attachIntent.putExtra("fileName", filename);
                            attachIntent.putExtra("isHtml", true);
                            attachIntent.putExtra("dbName", fileName);
                            attachIntent.putExtra("type", "SPEmail");
                            startActivity(attachIntent);
                        } else {
                            // Unlike the ERP branch, this download runs synchronously on the
                            // bridge thread. An empty or null result does nothing visible.
                            byte[] sbytes = getFujian1(baseUrl);
                            if (sbytes != null && sbytes.length > 0) {
                                if (filename.contains(".png") || filename.contains(".jpeg") || filename.contains(".tiff") ||
                                        filename.contains(".jpg") || filename.contains(".JPG") || filename.contains(".gif")) {
                                    Intent attachIntent = new Intent(BrowserActivity.this,
                                            AttachImageviewActivity.class);
                                    attachIntent.putExtra("fileName", filename);
                                    attachIntent.putExtra("isHtml", true);
                                    attachIntent.putExtra("dbName", fileName);
                                    attachIntent.putExtra("type", "SPEmail");
                                    startActivity(attachIntent);
                                } else {
                                    Msgobj12 msgobj = new Msgobj12();
                                    if (filename.contains("doc")
                                            || filename.contains("Doc")) {
                                        msgobj.data = sbytes;
                                        msgobj.type = InfoType.doc2pdf;
                                        getFileStream(fileName, filename, msgobj, "SPEmail");
                                    } else if (filename.contains("xls")
                                            ) {
                                        msgobj.data = sbytes;
                                        msgobj.type = InfoType.xls2pdf;
                                        getFileStream(fileName, filename, msgobj, "SPEmail");
                                    } else if (filename
                                            .contains("ppt")) {
                                        msgobj.data = sbytes;
                                        msgobj.type = InfoType.ppt2pdf;
                                        getFileStream(fileName, filename, msgobj, "SPEmail");
                                    } else {
                                        MyApplication.iconCache.put(
                                                fileName + filename, sbytes);
                                        Intent attachIntent = new Intent(
                                                BrowserActivity.this,
                                                AttachImageActivity.class);
                                        attachIntent.putExtra(
                                                "fileName",
                                                filename);
                                        attachIntent.putExtra(
                                                "isHtml", true);
                                        attachIntent.putExtra("type", "SPEmail");
                                        attachIntent.putExtra("dbName", fileName);
                                        startActivity(attachIntent);
                                    }
                                }

                            }
                        }
                    }
                } else if (type.equals("baoxiao")) {
                    // Local copies always get ".pdf" appended to fileName whatever their real
                    // type. Example: "r1.jpg" becomes /storage/emulated/0//BX/r1.jpg.pdf. The
                    // doubled slash resolves to the same file that createFileWithByte1 writes.
                    File file = new File("/storage/emulated/0//BX/" + fileName + ".pdf");
                    // The "ceb" test reads filename, the second name argument, while the other
                    // tests in this condition read fileName.
                    if (fileName.contains("zip") || fileName.contains("rar") || fileName.contains("vsd")||fileName.contains("csv")
                            ||filename.contains("ceb")) {
                        Intent attachIntent = new Intent(BrowserActivity.this, AttachFilActivity.class);
                        startActivity(attachIntent);
                    } else if (fileName.contains(".png") || fileName.contains(".jpeg") || fileName.contains(".tiff") ||
                            fileName.contains(".jpg") || fileName.contains(".gif")) {
                        File file2 = new File("/storage/emulated/0//BX/" + fileName + ".pdf");
                        if (file2.exists()) {
                            Intent attachIntent = new Intent(BrowserActivity.this, AttachImageviewActivity.class);
                            attachIntent.putExtra("fileName", fileName);
                            attachIntent.putExtra("isHtml", true);
                            attachIntent.putExtra("id", fileName);
                            attachIntent.putExtra("type", "baoxiao");
                            startActivity(attachIntent);
                        } else {
                            // Downloads dbName with the cookie and writes the bytes to
                            // BX/<fileName>.pdf, the path checked above. The next tap on the same
                            // attachment then takes the exists branch and skips the network.
                            boolean result = getFujian3("BX", dbName, cookie, fileName, filename);
                            if (result) {
                                Intent attachIntent = new Intent(BrowserActivity.this, AttachImageviewActivity.class);
                                attachIntent.putExtra("fileName", fileName);
                                attachIntent.putExtra("isHtml", true);
                                attachIntent.putExtra("id", dbName);
                                attachIntent.putExtra("type", "baoxiao");
                                startActivity(attachIntent);
                            } else {
                                // The download ran on the bridge thread, so the failure toast is
                                // posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BrowserActivity.this, "获取失败...", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                    } else {
                        if (file.exists()) {
                            Intent attachIntent = new Intent(BrowserActivity.this, AttachImageActivity.class);
                            attachIntent.putExtra("fileName", fileName);
                            attachIntent.putExtra("isHtml", true);
                            attachIntent.putExtra("id", dbName);
                            attachIntent.putExtra("type", "baoxiao");
                            startActivity(attachIntent);
                        } else {
                            boolean result = getFujian2("BX", dbName, cookie, fileName, filename);
                            if (result) {
                                Intent attachIntent = new Intent(BrowserActivity.this, AttachImageActivity.class);
                                attachIntent.putExtra("fileName", fileName);
                                attachIntent.putExtra("isHtml", true);
                                attachIntent.putExtra("id", dbName);
                                attachIntent.putExtra("type", "baoxiao");
                                startActivity(attachIntent);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BrowserActivity.this, "获取失败...", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                } else {

                    // The single-argument URLEncoder.encode escapes the slashes too. Example:
                    // "db.nsf/($All)/ID/$FILE/a b.doc" becomes
                    // "db.nsf%2F%28%24All%29%2FID%2F%24FILE%2Fa+b.doc", which is then appended to
                    // fujiangetUrl.
                    String baseUrl = dbName + "/($All)/" + fileName + "/$FILE/" + filename;
                    String path = URLEncoder.encode(baseUrl);
                    String baseUrl2 = fujiangetUrl + path;
                    if (filename.contains("zip") || filename.contains("rar") || filename.contains("vsd")
                            || filename.contains("csv")) {
                        Intent attachIntent = new Intent(BrowserActivity.this,
                                AttachFilActivity.class);
                        startActivity(attachIntent);
                    } else if ((filename.contains(".png") || filename.contains(".jpeg") || filename.contains(".tiff")
                            || filename.contains(".jpg") || filename.contains(".JPG") || filename.contains(".gif"))) {
                        // The viewer reads SPOA images from thumbCache under dbName + fileName.
                        if (!MyApplication.thumbCache.containsKey(fileName + filename)) {
                            // Fetches each image once. If the download is empty the method returns
                            // without opening the viewer. Otherwise the bytes stay in thumbCache,
                            // so later taps skip the network.
                            byte[] sbytes = getFujian1(baseUrl2);
                            if (sbytes == null || sbytes.length == 0) {
                                return;
                            }
                            MyApplication.thumbCache.put(fileName + filename, sbytes);
                        }
                        Intent attachIntent = new Intent(BrowserActivity.this,
                                AttachImageviewActivity.class);
                        attachIntent.putExtra("fileName", filename);
                        attachIntent.putExtra("isHtml", true);
                        attachIntent.putExtra("dbName", fileName);
                        attachIntent.putExtra("type", "SPOA");
                        startActivity(attachIntent);
                    } else {
                        if (MyApplication.thumbCache != null && MyApplication.thumbCache.containsKey(fileName + filename)) {
                            Intent attachIntent = new Intent(BrowserActivity.this, AttachImageActivity.class);
                            attachIntent.putExtra("fileName", filename);
                            attachIntent.putExtra("isHtml", true);
                            attachIntent.putExtra("dbName", fileName);
                            attachIntent.putExtra("type", "SPOA");
                            startActivity(attachIntent);
                        } else {
                            byte[] sbytes = getFujian1(baseUrl2);
                            if (sbytes != null && sbytes.length > 0) {
                                if ((filename.contains(".png") || filename.contains(".jpeg") || filename.contains(".tiff")
                                        || filename.contains(".jpg") || filename.contains(".JPG") || filename.contains(".gif"))) {
                                    Intent attachIntent = new Intent(BrowserActivity.this,
                                            AttachImageviewActivity.class);
                                    attachIntent.putExtra("fileName", filename);
                                    attachIntent.putExtra("isHtml", true);
                                    attachIntent.putExtra("type", "SPOA");
                                    attachIntent.putExtra("dbName", fileName);
                                    startActivity(attachIntent);
                                } else {
                                    Msgobj12 msgobj = new Msgobj12();
                                    if (filename.contains("doc")
                                            || filename.contains("Doc")) {
                                        msgobj.data = sbytes;
                                        msgobj.type = InfoType.doc2pdf;
                                        getFileStream(fileName, filename, msgobj, "SPOA");
                                    } else if (filename.contains("xls")
                                            ) {
                                        msgobj.data = sbytes;
                                        msgobj.type = InfoType.xls2pdf;
                                        getFileStream(fileName, filename, msgobj, "SPOA");
                                    } else if (filename
                                            .contains("ppt")) {
                                        msgobj.data = sbytes;
                                        msgobj.type = InfoType.ppt2pdf;
                                        getFileStream(fileName, filename, msgobj, "SPOA");
                                    } else {
                                        MyApplication.thumbCache.put(
                                                fileName + filename, sbytes);
                                        Intent attachIntent = new Intent(
                                                BrowserActivity.this,
                                                AttachImageActivity.class);
                                        attachIntent.putExtra(
                                                "fileName",
                                                filename);
                                        attachIntent.putExtra(
                                                "isHtml", true);
                                        attachIntent.putExtra("type", "SPOA");
                                        attachIntent.putExtra("dbName", fileName);
                                        startActivity(attachIntent);
                                    }
                                }

                            }
                        }
                    }
                }
            }
            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void fujianCacheUrl(String url) throws Exception {
            }
            @JavascriptInterface
            @org.xwalk.core.JavascriptInterface
            public void cleanCache(String url) {


            }
        }, "huaneng");
        // 显示 WebView 页面
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_browser_tab, mTabFragment, mTabFragment.getClass().getName()).commit();

    }



    /**
     * Sends the raw attachment bytes, tagged with a conversion type, through
     * SocketClient.sendBinary. The callback caches the returned bytes under dbName + fileName and
     * opens AttachImageActivity with the same dbName, fileName and type extras, so the viewer can
     * find the entry. A null or empty reply only shows a toast.
     */
    private void getFileStream(final String dbName, final String fileName, Msgobj12 msgobj, final String downType) {
        SocketClient.getInstance().sendBinary(msgobj,new BytesResponseCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] t) {
                if (t != null && t.length > 0) {
                    // Substring tests pick the cache: "ERP" uses logoCache, "SPEmail" uses
                    // iconCache, "SPOA" uses thumbCache. Any other downType caches nothing but
                    // still starts the viewer.
                    if (downType.contains("ERP")) {
                        MyApplication.logoCache.put(dbName + fileName,t);
                    }else if(downType.contains("SPEmail")){
                        MyApplication.iconCache.put(dbName + fileName,t);
                    }else if(downType.contains("SPOA")){
                        MyApplication.thumbCache.put(dbName + fileName,t);
                    }
                    Intent attachIntent = new Intent(BrowserActivity.this,
                            AttachImageActivity.class);
                    attachIntent.putExtra("fileName", fileName);
                    attachIntent.putExtra("isHtml", true);
                    attachIntent.putExtra("type",downType);
                    attachIntent.putExtra("dbName", dbName);
                    startActivity(attachIntent);
                }else{
                    Toast.makeText(BrowserActivity.this,"下载失败...",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Collects the encoded document ids of OA attachments handled in getFile and is published as
     * groupListMap "dbId". Ids are appended again on every pass, so duplicates build up.
     */
    private List<String> fileList=new ArrayList<>();
    /**
     * For each row, looks for a folder named by the row's dbId under the external storage root.
     * When a file in it is deleted, the row is removed, the table saved, and the whole table
     * walked again through recursion. The folder itself is deleted once it is empty.
     */
    private static void deleteRecursive(Tbl tbl) {
        List<Row> rowList=tbl.rows;
        for (Row row : rowList) {
            String dbId=row.getValue("dbId");
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+dbId);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                for (File file1 : files) {
                    if (file1.delete()) {
                        rowList.remove(row);
                        tbl.save();
                        deleteRecursive(tbl);
                    }
                    if (file.listFiles().length == 0) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Strips only the ' ' character, not tabs or other whitespace. Example: "  ab " becomes "ab ".
     * A string made only of spaces, or an empty string, comes back unchanged. null throws.
     */
    public static String trimLeadingSpaces(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != ' ') {
                s = s.substring(i, s.length());
                break;
            }
        }
        return s;
    }


    /**
     * Reads the whole file into memory in 1 KB chunks and waits 100 ms before building the array.
     * Returns null if any exception is thrown.
     */
    private byte[] readFile(File file) {
        byte[] bytes = null;
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            int len = 0;
            byte[] buffer = new byte[1024];
            OutputStream os = new ByteArrayOutputStream();
            while((( len=fis.read(buffer)) != -1)){
                os.write(buffer, 0, len);
            }
            Thread.sleep(100);
            bytes = ((ByteArrayOutputStream) os).toByteArray();
            os.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
    /**
     * Collects the document ids found in getEmailFile and is published as memberListMap "dbId". It
     * grows on every call, including for attachments already on disk.
     */
    private List<String> emailFileList=new ArrayList<>();

    /**
     * str is JSON for FuJianBean. Its fujianUrl field is a comma-separated list of pages to scan.
     * split returns an empty array only when that value consists solely of commas, such as ",,".
     * An empty value gives one empty element and goes down the download path instead of the
     * clearing path.
     */
    private void getEmailFile(String str) throws Exception{
        FuJianBean fuJianBeans = new Gson().fromJson(str, FuJianBean.class);
        String fujianWeboffice = fuJianBeans.getFujianUrl();
        String[] streUrl =fujianWeboffice.split(",");
        String downloadClip = urlTrue;
        if(streUrl.length == 0 || str == null || str.trim().length() == 0){
            SharedPreferences.Editor editor = MyApplication.mainPref.edit();
            editor.putString("emileOld", "");
            editor.commit();
            // The clearing path resets the "emileOld" preference and then deletes the whole Email
            // folder recursively through deleteDirectory.
            String  rootPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()+"/Email";
            deleteDirectory(rootPath);
        }else{
            for(int index = 0 ; index < streUrl.length ; index++){
                String pathStr = getStr(streUrl[index],fuJianBeans.getCookie());
                Log.e("path1",pathStr+"==");
                // Captures the href of the hidden "打开" link. Links are only read from pages that
                // also contain the DoAttFile open marker.
                Pattern p2 = Pattern.compile("<a href=(.*?) target=\"_blank\" style=\"display:none\">打开</a>");
                Matcher m2 = p2.matcher(pathStr);
                if(pathStr.contains("<a href='#' onclick='DoAttFile(\"0\",\"open\")")){
                    while (m2.find()) {
                        String href = m2.group(1);
                        // Takes the text between the first two single quotes and splits it on "/".
                        // Example: "/m/x.nsf/0/AB12/$file/a%20b.doc" gives s[4] = "AB12" and s[6]
                        // = "a%20b.doc", decoded to "a b.doc". A path with fewer than seven parts
                        // throws ArrayIndexOutOfBoundsException.
                        String[] attachname  = href.split("'");
                        String dbName  = attachname[1];
                        Log.e("dbId", dbName);
                        String[] s = dbName.split("/");
                        String filename = s[6];
                        String newFileName = URLDecoder.decode(filename, "utf-8");
                        if (newFileName.contains("zip")
                                || newFileName.contains("rar")
                                || newFileName.contains("vsd")) {

                        } else {
                            File file=new File("/storage/emulated/0/Email/"+s[4]+"/",newFileName + ".pdf");
                            emailFileList.add(s[4]);
                            MyApplication.memberListMap.put("dbId",emailFileList);
                            Row row = new Row();
                            row.setValue("dbId",s[4]);
                            if(file.exists()){
                                continue;
                            }
                            // Marks this attachment "ing" in readMap under the link path plus the
                            // decoded name, before its download is queued.
                            MyApplication.readMap.put(dbName+newFileName, "ing");
                            String urlStr = downloadClip+dbName;
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlStr));
                            request.addRequestHeader("Cookie",fuJianBeans.getCookie());
                            File removeFile=new File("/storage/emulated/0/Email/"+s[4]+"/");
                            // Creates the parent /storage/emulated/0/Email only when both it and
                            // the per-document folder are missing. The per-document folder itself
                            // is not created here.
                            if (!removeFile.exists()
                                    && !removeFile
                                    .getParentFile()
                                    .exists()) {
                                removeFile
                                        .getParentFile()
                                        .mkdirs();
                            }
                            Log.e("downloadManager",removeFile.getAbsolutePath());
                            request.setDestinationInExternalPublicDir("/Email/"+s[4]+"/", newFileName + ".pdf");
                            // VISIBILITY_VISIBLE is 0, so OR-ing it with VISIBILITY_HIDDEN leaves
                            // VISIBILITY_HIDDEN.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN|DownloadManager.Request.VISIBILITY_VISIBLE);
                            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            // enqueue only queues the job and returns its id. The file appears
                            // later, so this method returns before any download has finished.
                            downloadManager.enqueue(request);
                        }
                    }
                }

            }
        }
    }

    /**
     * OA counterpart of getEmailFile. For each listed page it scrapes the database name and
     * document id, asks the attachment agent for JSON describing the attachments, and queues a
     * DownloadManager job per attachment into OA/<encoded id>/<name>.pdf. An exception on one page
     * is printed and the loop moves to the next page.
     */
    private void getFile(String str) throws Exception{
        Gson gson = new Gson();
        FuJianBean fuJianBeans = gson.fromJson(str, FuJianBean.class);
        String fujianWeboffice = fuJianBeans.getWeboffice();
        String url = urlTrue+ fujianWeboffice
                + "/MoaWebConfigSet.nsf/agtGetAttachments?OpenAgent";
        String downloadClip = urlTrue+ fujianWeboffice + "/";
        String[] streUrl =fuJianBeans.getFujianUrl().split(",");
        // A fujianUrl made only of commas clears the "old" preference and deletes the OA folder,
        // as getEmailFile does for Email.
        if(streUrl.length == 0 || str == null || str.trim().length() == 0){
            SharedPreferences.Editor editor = MyApplication.mainPref.edit();
            editor.putString("old", "");
            editor.commit();
            String  rootPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()+"/OA";
            deleteDirectory(rootPath);
        }else{
            for(int index = 0 ; index < streUrl.length ; index++){
                String pathStr = getStr(streUrl[index],fuJianBeans.getCookie());
                Bean dbBean = new Bean();
                Log.e("path",pathStr);
                String dbName=null;
                String dbId=null;
                Pattern p2 = Pattern.compile("MoaWebQxxx.*nsf");
                Matcher m2 = p2.matcher(pathStr);
                // The loop keeps the last match. The greedy ".*" runs to the last "nsf" on the
                // same line. If nothing matches, dbName stays null, encode throws below, and the
                // catch skips this page.
                while (m2.find()) {
                    dbName = m2.group();
                }
                Pattern p1 = Pattern
                        .compile("<.*name=\"fldQXXXID\".*?value=.*>");
                Matcher m1 = p1.matcher(pathStr);
                while (m1.find()) {
                    String idField = m1.group();
                    // Splits the matched tag on double quotes and takes element 5. Example: <input
                    // name="fldQXXXID" type="hidden" value="123"> splits into "<input name=",
                    // "fldQXXXID", " type=", "hidden", " value=", "123", ">", so element 5 is
                    // "123".
                    String[] array = idField.split("\"");
                    dbId = array[5];
                }
                dbBean.setDbName(dbName);
                dbBean.setDbId(dbId);
                try {
                    String docDbName = URLEncoder.encode(dbBean.getDbName(), "utf-8");
                    String docDbId = URLEncoder.encode(dbId, "utf-8");
                    // The millisecond time parameter makes every request URL different from the
                    // one before.
                    String fjn = "&qxxxid=" + docDbId + "&qxxxDbName="
                            + docDbName + "&field=&time=" + new Date().getTime();
                    String jsonStr = getFujian(url + fjn,fuJianBeans.getCookie());
                    if (jsonStr.contains("attachdate")) {
                        // Drops the first character and the last two before parsing. Example: a
                        // 12-character reply keeps characters 1 through 9, so the JSON must sit
                        // inside one leading and two trailing characters.
                        FujianMessageBean fuJianBean = gson
                                .fromJson(jsonStr
                                                .substring(1,
                                                        jsonStr.length() - 2),
                                        FujianMessageBean.class);
                        List<FujianMessageBean.AttachInforBean> fuJianMXBeen = fuJianBean
                                .getAttachInfor();
                        if(fuJianMXBeen.size()==0){
                            continue;
                        }
                        for(int index0=0;index0 < fuJianMXBeen.size();index0++  ){

                            FujianMessageBean.AttachInforBean fuJianMBean = fuJianMXBeen.get(index0);
                            String fujianname=fuJianMBean.getAttachname();
                            if (fujianname.trim().length() != 0) {
                                if (fujianname.contains("zip")
                                        || fujianname
                                        .contains("rar")
                                        || fujianname
                                        .contains("vsd")) {
                                } else {
                                    // docDbName and docDbId are already URL-encoded, and the whole
                                    // path is encoded once more, so their '%' signs become "%25"
                                    // in the final URL.
                                    String pdfFile = URLEncoder
                                            .encode(docDbName
                                                    + "/($All)/"
                                                    + docDbId
                                                    + "/$FILE/"
                                                    + fujianname);
                                    String pdfFile1 = docDbName
                                            + "/($All)/"
                                            + docDbId
                                            + "/$FILE/"
                                            + fujianname;
                                    String fjdownloadClip = downloadClip
                                            + pdfFile;
                                    String fjdownloadClip1 = downloadClip
                                            + pdfFile1;
                                    MyApplication.readMap.put(docDbId+fujianname, "ing");
                                    File file=new File("/storage/emulated/0/OA/"+docDbId+"/",fujianname + ".pdf");
                                    fileList.add(docDbId);
                                    MyApplication.groupListMap.put("dbId",fileList);
                                    Row row = new Row();
                                    row.setValue("dbId",docDbId);
                                    // Only a missing file is queued. The readMap mark and the
                                    // fileList entry above are made whether or not the download is
                                    // queued.
                                    if(!file.exists()){
                                        Uri uri = Uri.parse(fjdownloadClip);
                                        DownloadManager.Request request = new DownloadManager.Request(
                                                uri);
                                        request.addRequestHeader("Cookie",fuJianBeans.getCookie());
                                        File removeFile=new File("/storage/emulated/0/OA/"+docDbId+"/");
                                        if (!removeFile.exists()
                                                && !removeFile
                                                .getParentFile()
                                                .exists()) {
                                            removeFile
                                                    .getParentFile()
                                                    .mkdirs();
                                        }
                                        Log.e("downloadManager",fujianname);
                                        request.setDestinationInExternalPublicDir("/OA/"+docDbId+"/", fujianname + ".pdf");
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN|DownloadManager.Request.VISIBILITY_VISIBLE);
                                        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                        downloadManager.enqueue(request);
                                    }


                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Blocking GET with a desktop User-Agent and the given cookie. A non-2xx status, an empty body
     * or any exception inside the call returns false. Otherwise the body is written to
     * /storage/emulated/0/BX/<id>.pdf and the write result is returned. Must not run on the UI
     * thread.
     */
    public final boolean getFujian2(String route,final String path, String cookie, final String id, final String name) {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36")
                .header("Cookie", cookie)
                .build();
        // try-with-resources closes the response, and with it the body stream, on every exit path
        // including the early returns.
        try (Response response = client.newCall(request).execute()) {
            byte[] buffer = new byte[1024 * 20];
            InputStream inputStream = response.body().byteStream();
            int responseCode = response.code();
            byte[] bytes;
            if (responseCode < 200 || responseCode >= 300) {
                return false;
            }
            OutputStream os = new ByteArrayOutputStream();
            int len = 0;
            while (true) {
                len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                os.write(buffer, 0, len);
            }
            bytes = ((ByteArrayOutputStream) os).toByteArray();
            // Decodes the bytes as GBK only for logging. The file is written from the raw bytes.
            Log.e("FileName11",new String(bytes, "GBK"));
            if (bytes.length == 0) {
                return false;
            }
            boolean createFileWithByte = createFileWithByte1(bytes, "/storage/emulated/0/BX/", id);
            if (createFileWithByte) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            return false;
        }

    }


    /**
     * Always appends ".pdf" to fname and creates missing parent folders. FileOutputStream
     * truncates an existing file, so old content is replaced. Returns true only when the whole
     * array was written and flushed.
     */
    private boolean createFileWithByte1(byte[] bytes, String path, String fname) {
        BufferedOutputStream stream = null;
        FileOutputStream fstream = null;
        File file = new File(path, fname + ".pdf");
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(bytes);
            stream.flush();
            Log.e("xieru", bytes.length + "==");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fstream != null) {
                    fstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /*返回byte[]*/
    public final byte[] getERPfujian(String path,String cookie) {
        // Same blocking GET as getFujian2, but returns the body bytes instead of writing a file.
        // Returns null for a non-2xx status or any exception. A 2xx empty body gives an empty
        // array, which callers check for.
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36")
                .header("Cookie", cookie)
                .build();
        try (Response response = client.newCall(request).execute()) {
            byte[] buffer = new byte[1024 * 20];
            InputStream inputStream = response.body().byteStream();
            int responseCode = response.code();
            byte[] bytes;
            if (responseCode < 200 || responseCode >= 300) {
                return null;
            }
            OutputStream os = new ByteArrayOutputStream();
            int len = 0;
            while (true) {
                len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                os.write(buffer, 0, len);
            }
            bytes = ((ByteArrayOutputStream) os).toByteArray();
            return bytes;
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            return null;


        }
    }

    /**
     * Follows the same steps as getFujian2: GET with cookie, write to BX/<id>.pdf, and return
     * whether the write succeeded.
     */
    public final boolean getFujian3(String route,final String path, String cookie, final String id, final String name) {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36")
                .header("Cookie", cookie)
                .build();
        try (Response response = client.newCall(request).execute()) {
            byte[] buffer = new byte[1024 * 20];
            InputStream inputStream = response.body().byteStream();
            int responseCode = response.code();
            byte[] bytes;
            if (responseCode < 200 || responseCode >= 300) {
                return false;
            }
            OutputStream os = new ByteArrayOutputStream();
            int len = 0;
            while (true) {
                len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                os.write(buffer, 0, len);
            }
            bytes = ((ByteArrayOutputStream) os).toByteArray();
            Log.e("FileName",new String(bytes, "GBK"));
            if (bytes.length == 0) {
                return false;
            }
            boolean createFileWithByte = createFileWithByte1(bytes, "/storage/emulated/0/BX/", id);
            if (createFileWithByte) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            return false;
        }

    }
    /*返回byte[]*/
    public final byte[] getFujian1(String path) {
        // Like getERPfujian but sends no Cookie header, only the User-Agent. Returns null on a
        // non-2xx status or any exception.
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36")
                .build();
        try (Response response = client.newCall(request).execute()) {
            byte[] buffer = new byte[1024 * 20];
            InputStream inputStream = response.body().byteStream();
            int responseCode = response.code();
            int len = 0;
            byte[] bytes;
            if (responseCode < 200 || responseCode >= 300) {
                return null;
            }
            OutputStream os = new ByteArrayOutputStream();
            while (true) {
                len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                os.write(buffer, 0, len);
            }
            bytes = ((ByteArrayOutputStream) os).toByteArray();
            return bytes;
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            return null;

        }
    }

    /*返回String*/
    public final String getFujian(String path, String cookie) throws Exception {
        // Returns the whole body decoded as GBK. The status code is not checked, so an error page
        // also comes back as text. Only an IOException gives null. A malformed URL throws to the
        // caller.
        URL url = new URL(path);
        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .header("Cookie", cookie)
                .build();
        try {
            Response response = client.newCall(request).execute();
            byte[] b = new byte[2048];
            InputStream inputStream = response.body().byteStream();
            long total = response.body().contentLength();
            int len = 0;
            byte[] bytes = null;
            OutputStream os = new ByteArrayOutputStream();

            while ((len = inputStream.read(b)) != -1) {
                os.write(b, 0, len);
            }
            bytes = ((ByteArrayOutputStream) os).toByteArray();
            String str = new String(bytes, "GBK");
            Log.e("fujianStr",str);
            return str;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Same request shape as getFujian but reads the body with bytes() and decodes it as GBK.
     * Returns null only on IOException.
     */
    public final String getStr(String path,String cookie) throws Exception {
        URL url = new URL(path);
        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .header("Cookie", cookie)
                .build();
        try {
            Response response = client.newCall(request).execute();
            String str = new String(response.body().bytes(), "gbk");
            Log.e("eamasdl",str);

            return str;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }
    @Override
    public void error(String message) {
        // The fragment is never created on this path. Back presses then fall through to the
        // default behavior, and refresh does nothing.
        mLoadingDialog.dismiss();
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * ButterKnife routes the close, refresh and settings views here. The settings view can only be
     * tapped when onCreate made it visible.
     */
    @OnClick({R.id.iv_close, R.id.iv_refresh, R.id.iv_setting}) protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                AlertDialog.Builder dialog = new AlertDialog.Builder(BrowserActivity.this);
                // The confirmation text uses the title currently shown, which onCreate set from
                // "back_text".
                dialog.setMessage("是否需要退出" + tvTitle.getText() + "?")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.create().show();
                break;
            case R.id.iv_refresh:
                if (mTabFragment != null) {
                    mTabFragment.refresh();
                }
                break;
            case R.id.iv_setting:
                Intent intent = new Intent(BrowserActivity.this, BrowserSettingActivity.class);
                intent.putExtra("type", getIntent().getStringExtra("back_text"));
                startActivity(intent);
                break;
        }
    }

    /**
     * Once the fragment exists, back always goes to onTabBack and the default is skipped. Leaving
     * the page then happens through backTop, which calls finish().
     */
    @Override public void onBackPressed() {
        if (mTabFragment != null) {
            mTabFragment.onTabBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (mTabFragment != null) {
            mTabFragment.release();
        }
        if (updateCoookieHandler != null) {
            updateCoookieHandler.removeMessages(1);
            // Quitting the looper ends Looper.loop on the thread started by updateCookie, so that
            // thread can finish. The field is then nulled so this runs only once.
            updateCoookieHandler.getLooper().quit();
            updateCoookieHandler = null;
        }
    }

    @Override public void backTop() {
        finish();
    }

    @Override public void backPreWebView(boolean isAutoLogin) {

    }

    @Override public void webViewUrlChanged(String url) {

    }

    @Override public void tabProgressChanged(int progress) {

    }

    @Override public boolean hideAdapterLoading() {
        return false;
    }

    @Override public String getSecurityGatewayKey() {
        // 返回安全网关密钥
        return SecurityTool.generateAppendKey(KEY);
    }

    @Override public boolean shouldInterceptWebViewShouldOverrideUrlLoadingMethod(XWalkView xWalkView,
            String url) {
        return false;
    }

    @Override public boolean onReceivedHttpAuthRequest(XWalkView xWalkView, XWalkHttpAuthHandler xWalkHttpAuthHandler, String host, String realm) {
        return false;
    }

    @Override public boolean shouldHandleNoMatcherUrlFromOpenWindow(String url) {
        return false;
    }

    @Override public void filePreviewConvertResult(String result) {
    }

    @Override public void kingGridFile(String filePath) {
    }

    @Override public boolean showAdapterLoading(String url) {
        return false;
    }

    /**
     * Created on the worker thread inside updateCookie. It stays null until that runs, which
     * onDestroy checks for.
     */
    UpdateCoookieHandler updateCoookieHandler;

    @Override public AutoLoginModel getAutoLoginModel(String url) {
        return null;
    }

    /**
     * Static, so one pool of five threads is shared by every instance of this activity.
     */
    private static ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(5);

    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    private void show(String message) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Toast.makeText(BrowserActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Looper.prepare must come before the handler is built, because a Handler made with no
     * arguments binds to the current thread's looper. The first message fires after 60 ms, and
     * each one re-sends itself until onDestroy quits the looper.
     */
    private void updateCookie() {
        new Thread(new Runnable() {
            @Override public void run() {
                Looper.prepare();
                updateCoookieHandler = new UpdateCoookieHandler();
                updateCoookieHandler.sendEmptyMessageDelayed(1, 60);
                Looper.loop();
            }
        }).start();
    }

    /**
     * Works depth first: a missing path or a non-directory returns false, and the first failed
     * child stops the loop and returns false. Otherwise the emptied directory itself is deleted.
     * Example: "/sdcard/OA" becomes "/sdcard/OA/" before the checks. Toasts report each failure.
     */
    private boolean deleteDirectory(String filePath) {
        boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            Toast.makeText(getApplicationContext(), "删除目录失败：" + filePath + "不存在！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        // listFiles returns null when the directory cannot be read.
        if (files == null) {
            Toast.makeText(getApplicationContext(), "删除目录失败！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        //遍历删除文件夹下的所有文件(包括子目录)
        for (File file : files) {
            if (file.isFile()) {
                //删除子文件
                flag = deleteSingleFile(file.getAbsolutePath());
                if (!flag) break;
            } else if (file.isDirectory()) {
                //删除子目录
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            Toast.makeText(getApplicationContext(), "删除目录失败！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        //删除当前空目录
        if (dirFile.delete()) {
            Log.e("--Method--", "Copy_Delete.deleteDirectory: 删除目录" + filePath + "成功！");
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "删除目录：" + filePath + "失败！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Succeeds only for an existing regular file that deletes. A missing path or a directory gives
     * false with a toast.
     */
    private boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        //如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath + "成功！");
                return true;
            } else {
                Toast.makeText(getApplicationContext(), "删除单个文件" + filePath + "失败！",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(getApplicationContext(), "删除单个文件失败：" + filePath + "不存在！",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Keeps a message with what = 1 re-sent every 60 ms on the worker looper. removeMessages(1) in
     * onDestroy clears the pending one.
     */
    private class UpdateCoookieHandler extends Handler {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sendEmptyMessageDelayed(1, 60);
        }
    }
    /**
     * Of these codes, mHandler acts only on MSG_DOWN_FAIL3, which has the value 4.
     */
    public static final int MSG_DOWN_FAIL=1;
    public static final int MSG_DOWN_FAIL1=2;
    public static final int MSG_DOWN_FAIL2=3;
    public static final int MSG_DOWN_FAIL3=4;
    public static final int MSG_DOWN_FAIL4=5;
    /**
     * Created while the activity is constructed, so it binds to that thread's looper and its toast
     * appears there. msg.obj must be a String or the cast throws ClassCastException.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DOWN_FAIL3) {
                String obj = (String) msg.obj;
                Toast.makeText(BrowserActivity.this, obj, Toast.LENGTH_SHORT).show();
            }
        }
    };

}
