/*
 * Holds, as a process-wide singleton, the configuration and the list of parsed app adapter
 * manifests, and sends heartbeat checks to the configured server. One init overload fills the list
 * from manifest.json files under the app directory. The other fills it from a server-provided JSON
 * array and records that adapters come from the network, and updateManifestData later rebuilds the
 * list from a new array. doCheck counts down a validity counter and, once it is three or lower,
 * posts a signed heartbeat whose checksummed reply resets the counter. init must run before
 * doCheck, which reads the stored configuration.
 */
package com.dravevo.core.manager;

import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.ConfigInfo;
import com.dravevo.core.model.InjectMessageModel;
import com.dravevo.core.model.InterceptConfig;
import com.dravevo.core.model.OverrideModule;
import com.dravevo.core.model.RegexModel;
import com.dravevo.core.model.XCloudAppModel;
import com.dravevo.core.net.ApiService;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.YspLogUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.chromiun.net.GURLUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class XCloud2Map {

    private static final class InstanceHolder {
        private static final XCloud2Map instance = new XCloud2Map();
    }

    /**
     * Guards the counter update and heartbeat start in doCheck; no other member takes it.
     */
    private final Object lock = new Object();
    private ConfigInfo mConfigInfo;
    private ApiService mServiceApi;
    /**
     * Calls left before heartbeats start. doCheck decrements it, and a verified reply replaces it
     * with the server's validCount.
     */
    private int mValidCount;
    /**
     * Root directory under which web/xcloud2json is searched for local manifests.
     */
    private String mAppFilePath;
    /**
     * 加载本地或者远程的adaper.pac
     */
    private boolean shouldLoadAdapterFromNet = false;

    /**
     * Returned directly by getXCloudAppModels, so callers see every later clear and refill.
     */
    private List<XCloudAppModel> xCloudAppModels = new ArrayList<>();

    private XCloud2Map() {
    }

    /**
     * Serializes the four fields as one JSON object and passes its text to GURLUtils.getSDKSum.
     * The result is sent with the heartbeat as its sdk sum.
     */
    private String getHeartBeatSdkSum(String sdk, long timestamp, String token, String deviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdk", sdk);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("token", token);
            jsonObject.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return GURLUtils.getSDKSum(jsonObject.toString());
    }


    public static XCloud2Map getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each subdirectory of web/xcloud2json that holds a regular manifest.json file yields one
     * model. Plain files at that level, folders without a manifest, and manifests that fail to
     * parse as JSON are skipped. The order follows listFiles, which promises none.
     */
    private void parseLocalManifest() {
        File xcloud2File = new File(mAppFilePath + File.separator + "web" + File.separator + "xcloud2json");
        if (xcloud2File.exists()) {
            File[] xcloud2List = xcloud2File.listFiles();
            for (File xcloudFile : xcloud2List) {
                if (xcloudFile.isDirectory()) {
                    File manifestFile = new File(xcloudFile, "manifest.json");
                    if (manifestFile.exists() && !manifestFile.isDirectory()) {
                        String manifestContent = FileUtils.readFile(manifestFile.getAbsolutePath());
                        JSONObject manifest = null;
                        try {
                            manifest = new JSONObject(manifestContent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (manifest != null) {
                            XCloudAppModel appModel = parseAdapterPac(manifest);
                            xCloudAppModels.add(appModel);
                        }
                    }
                }

            }
        }
    }

    /**
     * Appends one model per array element in array order; a null array adds nothing.
     */
    private void parseResponseManifest(JSONArray serverManifests) {
        if (serverManifests != null) {
            int count = serverManifests.length();
            for (int i = 0; i < count; i++) {
                JSONObject manifest = serverManifests.optJSONObject(i);
                XCloudAppModel appModel = parseAdapterPac(manifest);
                xCloudAppModels.add(appModel);
            }
        }

    }

    public void doCheck() {
        synchronized (lock) {
            // Each call uses up one count. With an initial count of 5, the first call leaves 4 and
            // sends nothing, and the second leaves 3 and sends a heartbeat.
            mValidCount--;
            if (mValidCount <= 3) {
                YspLogUtils.d("heart beat : start");
                String sdk = mConfigInfo.getCompanyId();
                long timestamp = System.currentTimeMillis();
                String token = mConfigInfo.getToken();
                String deviceId = mConfigInfo.getDeviceId();
                String sdkSum = getHeartBeatSdkSum(sdk, timestamp, token, deviceId);
                // The service is built once and reused, so its base URL stays that of the
                // configuration present at the first heartbeat, even after a later init.
                if (mServiceApi == null) {
                    mServiceApi = new Retrofit.Builder()
                            .client(EnterClient.getInstances().getManagerClient())
                            .baseUrl(mConfigInfo.getBaseUrl())
                            .addConverterFactory(JsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(ApiService.class);
                }
                Flowable<Integer> heartBeatFlowable = mServiceApi
                        .heartBeat(sdk, timestamp, token, deviceId, sdkSum)
                        .flatMap(new Function<JSONObject, Publisher<Integer>>() {
                            @Override
                            public Publisher<Integer> apply(JSONObject response) throws Exception {
                                String returnSdkSum;
                                String errorMessage;
                                // Status 1 means accepted. The reply data is then rebuilt as JSON
                                // with the local token and device id and passed to
                                // GURLUtils.checkSum. Only the text "check success", ignoring
                                // case, lets validCount through.
                                if (response.optInt("status", -1) == 1) {
                                    JSONObject jData = response.optJSONObject("data");
                                    // A missing validCount reads as 0, so after a verified reply
                                    // without it the next call sends another heartbeat.
                                    int validCount = jData.optInt("validCount", 0);
                                    long timeStamp = jData.optLong("timestamp");
                                    returnSdkSum = jData.optString("sdk_sum", "");
                                    JSONObject jForCheck = new JSONObject();
                                    jForCheck.put("token", mConfigInfo.getToken());
                                    jForCheck.put("count", validCount);
                                    jForCheck.put("timestamp", timeStamp);
                                    jForCheck.put("sdk_sum", returnSdkSum);
                                    jForCheck.put("deviceId", mConfigInfo.getDeviceId());
                                    String status = GURLUtils.checkSum(jForCheck.toString());
                                    if (TextUtils.isEmpty(status) || !"check success".equalsIgnoreCase(status)) {
                                        errorMessage = "checkSum status：" + status;
                                        return Flowable.error(new XCloudException(errorMessage));
                                    } else {
                                        return Flowable.just(validCount);
                                    }
                                } else {
                                    errorMessage = "心跳发送失败：" + response.optString("message");
                                    return Flowable.error(new XCloudException(errorMessage));
                                }
                            }
                        });

                // The request runs on the io scheduler and its result is applied on the main
                // thread, after doCheck has already released the lock.
                heartBeatFlowable.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // Resets the countdown. A reply of 10 lets the next six calls pass
                                // without a heartbeat, and the seventh brings the counter to 3 and
                                // sends one.
                                mValidCount = integer;
                                YspLogUtils.d("heart beat success：" + integer);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failure only logs. The counter is left as it is, so each
                                // further call sends another heartbeat.
                                YspLogUtils.d("heart beat failed：" + throwable.toString());
                            }
                        });
            }
        }
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    public List<XCloudAppModel> getXCloudAppModels() {
        return xCloudAppModels;
    }

    /**
     * Clears the list and reloads it from local manifests; shouldLoadAdapterFromNet is left
     * unchanged.
     */
    public void init(ConfigInfo configInfo, int validCount, String appFilePath) {
        mConfigInfo = configInfo;
        mValidCount = validCount;
        mAppFilePath = appFilePath;
        xCloudAppModels.clear();
        parseLocalManifest();
    }

    /**
     * Clears the list, loads it from the server array, and only then sets
     * shouldLoadAdapterFromNet.
     */
    public void init(ConfigInfo configInfo, int validCount, String appFilePath, JSONArray serverManifests) {
        mConfigInfo = configInfo;
        mValidCount = validCount;
        mAppFilePath = appFilePath;
        xCloudAppModels.clear();
        parseResponseManifest(serverManifests);
        shouldLoadAdapterFromNet = true;
    }

    /**
     * Maps a manifest object into an XCloudAppModel. Scalar fields default to empty strings, list
     * sections are appended to the model's own lists, and the JSON text is kept as manifest
     * content.
     */
    public XCloudAppModel parseAdapterPac(JSONObject pacObject) {
        XCloudAppModel appModel = new XCloudAppModel();
        appModel.setScope(pacObject.optString("scope", ""));
        appModel.setName(pacObject.optString("name", ""));
        appModel.setStartURL(pacObject.optString("start_url", ""));
        appModel.setRuntimeVersion(pacObject.optString("runtime_version", ""));

        JSONArray overrideArray = pacObject.optJSONArray("override_urls");
        if (overrideArray != null) {
            List<OverrideModule> overrideModuleList = appModel.getOverrideModuleList();
            for (int i = 0; i < overrideArray.length(); i++) {
                JSONObject overrideObj = overrideArray.optJSONObject(i);
                // An override entry is kept only when it has an origin_url array. Its strings
                // become the patterns, and target_url becomes the path.
                if (overrideObj != null) {
                    OverrideModule overrideModule = new OverrideModule();
                    overrideModule.setPath(overrideObj.optString("target_url"));
                    JSONArray originUrlArr = overrideObj.optJSONArray("origin_url");
                    if (originUrlArr != null) {
                        List<String> originUrlList = overrideModule.getPatterns();
                        for (int j = 0; j < originUrlArr.length(); j++) {
                            originUrlList.add(originUrlArr.optString(j));
                        }
                        overrideModuleList.add(overrideModule);
                    }
                }
            }
        }

        JSONObject optionsObj = pacObject.optJSONObject("options");
        if (optionsObj != null) {
            JSONObject interceptObj = optionsObj.optJSONObject("resource_intercept");
            if (interceptObj != null) {
                // An InterceptConfig is attached whenever resource_intercept is an object, even
                // when it has no type or ignore entries.
                InterceptConfig config = new InterceptConfig();
                JSONArray typeArray = interceptObj.optJSONArray("type");
                if (typeArray != null && typeArray.length() > 0) {
                    List<String> typeList = config.getTypeList();
                    for (int i = 0; i < typeArray.length(); i++) {
                        typeList.add(typeArray.optString(i));
                    }
                }
                JSONArray ignoreArray = interceptObj.optJSONArray("ignore");
                if (ignoreArray != null && ignoreArray.length() > 0) {
                    List<String> ignoreList = config.getIgnoreList();
                    for (int i = 0; i < ignoreArray.length(); i++) {
                        ignoreList.add(ignoreArray.optString(i));
                    }
                }
                appModel.setInterceptModel(config);
            }

            JSONArray injectArray = optionsObj.optJSONArray("resource_inject");
            if (injectArray != null) {
                List<InjectMessageModel> injectMessageModels = appModel.getInjectMessageModels();
                for (int i = 0; i < injectArray.length(); i++) {
                    JSONObject injectObj = injectArray.optJSONObject(i);
                    // Each object entry becomes an InjectMessageModel built from type, position
                    // and path, with missing keys giving empty strings.
                    if (injectObj != null) {
                        String type = injectObj.optString("type");
                        String injectPosition = injectObj.optString("position");
                        String injectPath = injectObj.optString("path");
                        injectMessageModels.add(new InjectMessageModel(type, injectPosition, injectPath));
                    }
                }
            }
            // Set whenever options exists; absent keys give empty strings.
            String userAgent = optionsObj.optString("user_agent");
            appModel.setUserAgent(userAgent);

            String acceptLanguage = optionsObj.optString("accept_language");
            appModel.setAcceptLanguage(acceptLanguage);
        }



        JSONArray urlArray = pacObject.optJSONArray("adapter_urls");
        if (urlArray != null) {
            List<RegexModel> regexModelList = appModel.getRegexModelList();
            for (int i = 0; i < urlArray.length(); i++) {
                JSONObject jsonObject = urlArray.optJSONObject(i);
                if (jsonObject != null) {
                    RegexModel regexModel = new RegexModel();
                    regexModel.setTitle(jsonObject.optString("title", ""));
                    regexModel.setName(jsonObject.optString("url", ""));

                    JSONArray matcherArray = jsonObject.optJSONArray("matcher");
                    if (matcherArray != null) {
                        for (int j = 0; j < matcherArray.length(); j++) {
                            // Each matcher element is added as text, so a numeric element is added
                            // in its string form.
                            String str = matcherArray.optString(j, "");
                            regexModel.getPatterns().add(str);
                        }
                    }
                    regexModelList.add(regexModel);
                }
            }
        }

        String runtimeEnv = pacObject.optString("runtime_env", "");
        // Only the exact value "1webview" passes false to setAdapterSupport2WebView; a missing or
        // any other value passes true.
        if(!TextUtils.isEmpty(runtimeEnv)&& "1webview".equals(runtimeEnv)) {
            appModel.setAdapterSupport2WebView(false);
        } else {
            appModel.setAdapterSupport2WebView(true);
        }

        appModel.setManifestContent(pacObject.toString());
        return appModel;
    }

    /**
     * Becomes true once the server-array init has run; no method here sets it back to false.
     */
    public boolean shouldLoadAdapterFromNet() {
        return shouldLoadAdapterFromNet;
    }

    /**
     * 刷新主程序manifest数据，重新建立数据列表
     */
    void updateManifestData(JSONArray manifests) {
        // Clears first, so the list holds only the new array's models. The configuration, counter
        // and shouldLoadAdapterFromNet stay as they are.
        xCloudAppModels.clear();
        parseResponseManifest(manifests);
    }
}
