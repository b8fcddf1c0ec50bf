/*
 * Holds one process-wide SDK configuration and runs a login handshake against a manager server.
 * init reads company name, server and proxy settings from the asset config.metadata and hands them
 * to configServer, which records them and sets up the EnterClient manager client. It then calls
 * privateInit, which decides whether configuration is complete and warms up the XWalk kernel.
 * authRequest needs that flag, and the preferences and device info that init creates, so init must
 * run first. It then chains queryCompany, newLogin and LoginHandler on an IO thread and reports
 * success, or a message from generateError, on the main thread.
 */
package com.dravevo.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.dravevo.core.R;
import com.dravevo.core.common.Callback;
import com.dravevo.core.common.DeviceInfo;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.net.ApiService;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspLogUtils;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import org.chromiun.net.GURLUtils;
import org.json.JSONObject;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class XCloudSDKManager {
    private static final String TAG = "XCloudSDKManager";

    static final String SP_CONFIG_FILE_NAME = "xCloud_config";

    /**
     * Holder-class singleton: the JVM initialises SingletonHolder on the first getInstance call,
     * and class initialisation runs the constructor once even with concurrent callers.
     */
    public static XCloudSDKManager getInstance() {
        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        private static final XCloudSDKManager instance = new XCloudSDKManager();
    }

    protected XCloudSDKManager() {

    }

    private static final String PRIVATE_DATA_DIRECTORY_SUFFIX = "content_shell";
    private static final String COMMAND_LINE_FILE = "/data/local/tmp/content-shell-command-line";
    private static final String LIB_KERNEL_NAME = "xwalkcore";
    private static final boolean LIB_KERNEL = true;

    /**
     * Written only by privateInit and afterInit; authRequest rejects every call while it is false.
     */
    private boolean isConfigSuccess;
    private String mCompanyName = "";
    private String mManagerAddress = "";
    private DeviceInfo mDeviceInfo;

    /**
     * Repeats the logger setup and configuration check at the end of privateInit, without the Rx
     * handler or XWalk setup.
     */
    private void afterInit(Context context) {
        LogManager.getInstance().init(context);

        //标记 是否已经成功配置
        if (TextUtils.isEmpty(mCompanyName) || TextUtils.isEmpty(mManagerAddress)) {
            isConfigSuccess = false;
        } else {
            isConfigSuccess = true;
        }
    }

    /**
     * Set true only after a full login succeeds, and nothing shown resets it, so afterwards
     * authRequest reports success without any network traffic.
     */
    private boolean authSuccess = false;
    private SharedPreferences sharedPreferences;
    /**
     * Keys under which the company id and server address are stored in the xCloud_config
     * preferences.
     */
    private static final String AUTH_COMPANY_ID = "authentication_company_id";
    private static final String MANAGER_SERVER = "manager_server";

    /**
     * 1.通过 queryCompany 查询公司信息
     * <p>
     * 1.1 获取companyId
     * <p>
     * 2.通过该companyId 去  newLogin 获取公司信息 xCloudData
     * <p>
     * 3.成功以后标记认证成功并回调
     */

    public void authRequest(final Context context, final Callback callback) {
        // Only the company name and manager address are checked here; they are the values copied
        // in by configServer.
        if (!isConfigSuccess) {
            callback.error(context.getString(R.string.check_sdk_config));
            return;
        }

        if (!authSuccess) {
            // A new Retrofit is built on every call until authentication succeeds; Retrofit throws
            // here, synchronously, if the stored address is not a valid base URL.
            OkHttpClient client = EnterClient.getInstances().getManagerClient();
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(mManagerAddress)
                    .addConverterFactory(JsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            final ApiService apiService = retrofit.create(ApiService.class);

            Flowable<JSONObject> QueryCompanyFlowable = apiService.queryCompany(mCompanyName);

            QueryCompanyFlowable.flatMap(new Function<JSONObject, Flowable<JSONObject>>() {
                        @Override
                        public Flowable<JSONObject> apply(JSONObject companyInfo) throws Exception {
                            YspLogUtils.d("cpmanyInfo:" + companyInfo.toString());
                            // A missing status reads as 0, so it ends up on the server-message
                            // branch. Only status 1 continues the chain, and any other value fails
                            // with the generic message.
                            switch (companyInfo.optInt("status", 0)) {
                                case 0:
                                    String message = companyInfo.optString("message", context.getString(R.string.no_error_msg_interface));
                                    return Flowable.error(
                                            new XCloudException(message));
                                case 1: {
                                    JSONObject jObject = companyInfo.optJSONObject("data");

                                    if (null != jObject) {
                                        // A missing companyId becomes an empty string, and the
                                        // chain still goes on to newLogin with it.
                                        String companyID = jObject.optString("companyId", "");
                                        String deviceID = mDeviceInfo.getDevicesID();
                                        // These values are saved before newLogin runs, so they
                                        // remain even if later steps fail.
                                        sharedPreferences.edit()
                                                .putString(AUTH_COMPANY_ID, companyID)
                                                .putString(MANAGER_SERVER, mManagerAddress).apply();

                                        // The same startTime is put in the JSON passed to
                                        // getSDKSum and sent as the newLogin timestamp, so the
                                        // checksum and the request carry one value.
                                        long startTime = System.currentTimeMillis();
                                        JSONObject originalObject = new JSONObject();
                                        originalObject.put("sdk", companyID);
                                        originalObject.put("deviceId", deviceID);
                                        originalObject.put("timestamp", startTime);
                                        String sum = GURLUtils.getSDKSum(originalObject.toString());

                                        Flowable<JSONObject> newLogin = apiService.newLogin(companyID, startTime, mDeviceInfo.allInfo(), sum);
                                        return newLogin;
                                    } else {
                                        return Flowable.error(
                                                new XCloudException(context.getString(R.string.no_error_msg_interface)));
                                    }
                                }
                                default:
                                    return Flowable.error(
                                            new XCloudException(context.getString(R.string.no_error_msg_interface)));
                            }
                        }
                    }).flatMap(new Function<JSONObject, Flowable<JSONObject>>() {
                        @Override
                        public Flowable<JSONObject> apply(JSONObject companyInfo) throws Exception {
                            YspLogUtils.d("newLogin:" + companyInfo.toString());
                            // optInt without a default yields 0 for a missing or non-numeric
                            // status, so such replies take the error branch.
                            if (companyInfo.optInt("status") == 1) {
                                return prepareXCloudData(context, mManagerAddress, companyInfo);
                            } else {
                                return Flowable.error(new XCloudException(companyInfo.optString("message",
                                        context.getString(R.string.no_error_msg_interface))));
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject result) throws Exception {
                            // Two authRequest calls made before the first one finishes each start
                            // their own chain, because the flag is set only here.
                            authSuccess = true;
                            callback.success();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Every failure along the chain reaches this consumer, including
                            // thrown exceptions and any Flowable.error from the flatMaps.
                            callback.error(generateError(throwable));
                        }
                    });

        } else {
            callback.success();
        }

    }

    /**
     * Delegates to LoginHandler; the Flowable it returns provides the item whose arrival marks
     * authentication as successful.
     */
    private Flowable<JSONObject> prepareXCloudData(Context context, String manageServer, JSONObject companyInfo) throws Exception {
        LoginHandler loginHandler = new LoginHandler(context, manageServer, companyInfo);
        return loginHandler.handleLogin();
    }

    private Flowable<JSONObject> prepareXCloudData(Context context, String manageServer, JSONObject companyInfo, boolean isTenant) throws Exception {
        LoginHandler loginHandler = new LoginHandler(context, manageServer, companyInfo, isTenant);
        return loginHandler.handleLogin();
    }

    /**
     * 初始化
     */

    private void privateInit(Context context) {
        // Replaces RxJava's global handler for undeliverable errors, which by default rethrows
        // them on the current thread. Such errors are only printed instead.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });

        // The Crosswalk kernel (native library LIB_KERNEL_NAME) is stood in by stubs/xwalk, which
        // renders with android.webkit.WebView, so there is no native library to load: loading it
        // threw UnsatisfiedLinkError (past init's catch) before isConfigSuccess below was set.

        initKernelConfig();
        // Remote debugging is switched on only when the app is built debuggable, tested by masking
        // FLAG_DEBUGGABLE out of the application flags.
        XWalkPreferences.setValue("remote-debugging",
                (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        LogManager.getInstance().init(context);

        //标记 是否已经成功配置
        if (TextUtils.isEmpty(mCompanyName) || TextUtils.isEmpty(mManagerAddress)) {
            isConfigSuccess = false;
        } else {
            isConfigSuccess = true;
        }
        // 创建并立即销毁一个 XWalkView, 以预先初始化内核
        XWalkView xWalkView = new XWalkView(context);
        xWalkView.onDestroy();
    }


    private void initKernelConfig() {
        XWalkPreferences.setValue("animatable-xwalk-view", true);
    }


    /**
     * 使用 config.metadata 文件配置好的信息.
     *
     * @param context
     */

    public void init(Context context) {
        // Thrown outside the try, so the caller sees it; every later failure is swallowed by the
        // catch.
        if (context == null) {
            throw new IllegalArgumentException("XCloudSDKManager clss init() argument Context" + context + "is null!");
        }
        try {
            sharedPreferences = context.getSharedPreferences(SP_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            mDeviceInfo = new DeviceInfo(context);
            // If the asset is empty or missing, configServer is skipped, so values from an earlier
            // direct configServer call stay in place.
            String sourceConfig = FileUtils.readAssertResource(context, "config.metadata");

            if (!TextUtils.isEmpty(sourceConfig)) {
                JSONObject InfoObject = new JSONObject(sourceConfig);
                // Default param
                String companyName = InfoObject.optString("companyName", "");
                String managerServer = InfoObject.optString("managerServer", "");
                String managerProxy = InfoObject.optString("managerProxy", "");
                String proxyUserName = InfoObject.optString("proxyUserName", "");
                String proxyPassword = InfoObject.optString("proxyPassword", "");

                // Custom param

                String proxyHost = "";
                int proxyPort = 0;
                if (!TextUtils.isEmpty(managerProxy)) {
                    if (managerProxy.startsWith("http://")) {
                        managerProxy = managerProxy.replace("http://", "");
                    }
                    if (managerProxy.startsWith("https://")) {
                        managerProxy = managerProxy.replace("https://", "");
                    }

                    if (managerProxy.endsWith("/")) {
                        managerProxy = managerProxy.replace("/", "");
                    }

                    if (managerProxy.indexOf(":") != -1) {
                        // Only the first two pieces are used. A non-numeric port makes parseInt
                        // throw, and the catch then skips both configServer and privateInit.
                        String[] proxy = managerProxy.split(":");
                        proxyHost = proxy[0];
                        proxyPort = Integer.parseInt(proxy[1]);
                    }
                }

                // The parsed host goes into the managerProxy parameter; the raw managerProxy
                // string is not passed on.
                configServer(managerServer, companyName, proxyHost, proxyPort, proxyUserName, proxyPassword);
            }
            privateInit(context);
        } catch (Exception e) {
            // The exception is only printed, so a failed init leaves isConfigSuccess false and
            // authRequest reports a configuration error.
            e.printStackTrace();
        }
    }

    /**
     * 配置Sever请求信息
     *
     * @param managerServer 公司url
     * @param companyId     公司名称
     */

    public void configServer(String managerServer, String companyId) {
        // Configures no proxy: an empty host and port 0.
        configServer(managerServer, companyId, "", 0);
    }

    /**
     * 初始化请求配置信息
     *
     * @param managerServer 公司url
     * @param companyId     公司名称
     * @param managerProxy  代理
     * @param proxyPort     端口号
     */

    public void configServer(String managerServer, String companyId, String managerProxy, int proxyPort) {
        // Proxy credentials are passed as null rather than as empty strings.
        configServer(managerServer, companyId, managerProxy, proxyPort, null, null);
    }

    /**
     * 初始化请求配置信息
     *
     * @param managerServer   公司url
     * @param companyId       公司名称
     * @param managerProxy    代理
     * @param proxyPort       端口号
     * @param proxyUserName   用户名
     * @param proxyPassword   密码
     */
    public void configServer(String managerServer, String companyId, String managerProxy, int proxyPort, String proxyUserName, String proxyPassword) {
        // The values are stored without validation. isConfigSuccess is recomputed only in
        // privateInit, so a call made after init does not change whether authRequest accepts
        // requests.
        this.mManagerAddress = managerServer;
        this.mCompanyName = companyId;

        EnterClient.getInstances().initManagerClient(managerServer + "/v2/newLogin", managerProxy, proxyPort, proxyUserName, proxyPassword);
    }


    /**
     * Turns an Rx failure into a message for the user, which authRequest passes to callback.error.
     */
    public String generateError(Throwable e) {
        String message = "";
        if (e instanceof XCloudException) {
            // Messages from XCloudException are returned as they are, since they were built from
            // server replies or resource strings.
            return e.getMessage();
        } else if (e instanceof CompositeException) {
            List<Throwable> errors = ((CompositeException) e).getExceptions();
            // Each inner error is resolved recursively and joined with newlines, e.g. inner
            // messages "a" and "b" give "a\nb". The empty check keeps a newline from appearing
            // before the first message.
            for (Throwable ex : errors) {
                String exceptionMsg = generateError(ex);
                message = message + (TextUtils.isEmpty(message) ? "" : "\n") + exceptionMsg;
            }
        } else {
            message = e.getMessage();
            // If the message is empty, toString is used, which normally includes the class name.
            // The fixed fallback is used only when that text is empty too.
            if (TextUtils.isEmpty(message)) {
                message = e.toString();
                if (TextUtils.isEmpty(message)) {
                    return "未知错误...";
                }
            }
        }
        return message;
    }

}
