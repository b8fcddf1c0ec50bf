/*
 * Turns a login response into a Flowable that emits the same login JSON once the client
 * configuration is in place, or an error. handleLogin checks status and data, then sends
 * managerCode 1 and above to handleConfig and everything else to SyncManager. handleConfig resets
 * stored adapter state left by the older logic, saves the company settings to the "xCloud_config"
 * preferences and can verify the sdk checksum. It then builds a ConfigInfo from the adapter and
 * web-app lists, passes those lists to AppFileSync, and initializes XCloud2Map. With localOnly
 * set, it skips both the checksum and the manifest request and initializes XCloud2Map with no
 * version array.
 */
package com.dravevo.core.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravevo.core.R;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.AdapterInfo;
import com.dravevo.core.model.ConfigInfo;
import com.dravevo.core.model.UniversalWebAppInfo;
import com.dravevo.core.net.ApiService;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.StringUtils;
import com.dravevo.core.utils.YspLogUtils;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.chromiun.net.GURLUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 处理流：
 *      判断是否需要清空适配包
 *      保存 managerVersion
 *      处理 managerVersion >= 1 通用化逻辑
 *      处理 managerVersion = 0 旧版逻辑
 */
class LoginHandler {
    private Context context;
    /**
     * Only the four-argument constructor sets this; when true, handleConfig makes no checksum call
     * and no network request.
     */
    private boolean localOnly = false;
    private String baseUrl;
    private String filesDirPath;
    /**
     * Opened once in the constructor and shared by handleConfig and by the SyncManager branch of
     * handleLogin, which both write "manager_version".
     */
    private SharedPreferences prefs;
    private JSONObject loginData;

    /**
     * Resolves the app files directory and the preferences up front; every path built later starts
     * with filesDirPath.
     */
    LoginHandler(Context context, String baseUrl, JSONObject loginData) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.loginData = loginData;
        filesDirPath = this.context.getFilesDir().getPath();
        prefs = this.context.getSharedPreferences("xCloud_config", Context.MODE_PRIVATE);
    }

    /**
     * Chains to the three-argument constructor first, so every field except localOnly is set the
     * same way.
     */
    LoginHandler(Context _context, String _baseUrl, JSONObject _loginData, boolean _localOnly) {
        this(_context, _baseUrl, _loginData);
        localOnly = _localOnly;
    }

    /**
     * Runs the managerCode >= 1 path and is only called from handleLogin after "data" was found
     * non-null. Missing company, a failed checksum or a non-success manifest end the chain with an
     * XCloudException instead of a throw. The JSONException in the signature comes from
     * JSONObject.put. The reset and the company record use commit(), which writes before
     * returning; manager_version uses apply().
     */
    @SuppressLint("ApplySharedPref")
    private Flowable<JSONObject> handleConfig() throws JSONException {
        // Reads the value saved by the previous login before it is overwritten below. A stored
        // value below 1, including the default 0 when nothing was ever saved, clears the
        // xcloud2json directory and two preference strings. Example: stored 0 triggers the reset,
        // stored 2 keeps everything.
        int oldManagerCode = prefs.getInt("manager_version", 0);
        if (oldManagerCode < 1) {
            String xCloud2JsonPath = filesDirPath + File.separator + "web" + File.separator + "xcloud2json";
            FileUtils.deleteFileHoldPath(xCloud2JsonPath);
            prefs.edit().putString("enter_adapter_config_info", "")
                    .putString("sp_enterplorer_last_old_home_page_version", "")
                    .commit();
        }

        JSONObject jsonData = loginData.optJSONObject("data");
        // The new code is saved before the company check, so even a login that then fails on a
        // missing company updates manager_version; a missing managerCode is stored as 0.
        prefs.edit().putInt("manager_version", jsonData.optInt("managerCode", 0)).apply();

        JSONObject companyJson = jsonData.optJSONObject("company");
        // A missing company object fails the chain here, after the version reset and the
        // manager_version write have already happened.
        if (companyJson == null) {
            return Flowable.error(new XCloudException("company字段为null"));
        }
        String companyId = companyJson.optString("companyId");
        String companyCreated = companyJson.optString("created");
        String managerServerUrl = companyJson.optString("managerServer");
        boolean privateDeployment = companyJson.optBoolean("privateDeployment");
        String companyWebsite = companyJson.optString("website");
        // Packs the company fields plus the files directory, with a trailing separator, into one
        // JSON string. optString yields "" and optBoolean yields false for absent fields, so the
        // record is written even when the company object is sparse.
        String jsonString = new JSONObject()
                .put("filepath", filesDirPath + File.separator)
                .put("_id", companyId)
                .put("created", companyCreated)
                .put("managerServer", managerServerUrl)
                .put("privateDeployment", privateDeployment)
                .put("website", companyWebsite)
                .toString();
        prefs.edit().putString("sp_enterplorer_secret_key", jsonString).commit();

        // sdkSum校验
        String token = jsonData.optString("deviceToken", "");
        int count = jsonData.optInt("validCount", 0);
        long timestamp = jsonData.optLong("timestamp", 0);
        String sdkSum = jsonData.optString("sdk_sum", "");
        String deviceId = jsonData.optString("uuid", "");
        // The check runs only if all five inputs are present: non-empty token, sdk_sum and uuid,
        // and non-zero validCount and timestamp. If any is missing the check is skipped rather
        // than failed. Example: validCount 0 skips it even with a token present.
        if (!localOnly && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(sdkSum) && !TextUtils.isEmpty(deviceId)
                && count != 0 && timestamp != 0) {
            JSONObject checkJson = new JSONObject()
                    .put("token", token)
                    .put("count", count)
                    .put("timestamp", timestamp)
                    .put("sdk_sum", sdkSum)
                    .put("deviceId", deviceId);
            // Success requires the returned text to equal "check success" ignoring case; any other
            // text, including empty, becomes the error message suffix.
            String checkSum = GURLUtils.checkSum(checkJson.toString());
            if (TextUtils.isEmpty(checkSum) || !"check success".equalsIgnoreCase(checkSum)) {
                return Flowable.error(new XCloudException("sdkSum check failed：" + checkSum));
            }
            YspLogUtils.d("checkSum status:" + checkSum);
        }

        // Gathers the company's "logs" strings, dropping empty entries; an absent or empty array
        // leaves the list empty.
        List<String> logsList = new ArrayList<>();
        JSONArray logsArray = companyJson.optJSONArray("logs");
        if (logsArray != null && logsArray.length() > 0) {
            int len = logsArray.length();
            String log;
            for (int i = 0; i < len; i++) {
                log = logsArray.optString(i);
                if (!TextUtils.isEmpty(log))
                    logsList.add(log);
            }
        }

        // token and deviceId here may be "" when the response omitted them, because optString
        // defaulted them above.
        final ConfigInfo configInfo = new ConfigInfo(companyId, token, deviceId, baseUrl, logsList, managerServerUrl);
        configInfo.setUseManager(companyJson.optBoolean("useManager", false));
        configInfo.setWebsite(companyWebsite);

        JSONObject datajsApps = jsonData.optJSONObject("datajsApps");
        JSONObject incrementalVersions;
        JSONArray applications = null, universalWebApps = null;
        // Both arrays stay null unless data.datajsApps.incrementalVersions exists; the inner
        // object is assigned inside the condition.
        if (datajsApps != null && (incrementalVersions = datajsApps.optJSONObject("incrementalVersions")) != null) {
            applications = incrementalVersions.optJSONArray("applications");
            universalWebApps = incrementalVersions.optJSONArray("universalWebApps");
        }

        // An entry is kept only when downloadUrl, appId and version are all non-empty; partial
        // entries are dropped without error.
        final List<AdapterInfo> adapterInfoList = new ArrayList<>();
        if (applications != null) {
            int len = applications.length();
            JSONObject jsonObject;
            String downloadUrl, appId, version;
            for (int i = 0; i < len; i++) {
                //适配包json
                jsonObject = applications.optJSONObject(i);
                downloadUrl = jsonObject.optString("downloadUrl", "");
                appId = jsonObject.optString("appId", "");
                version = jsonObject.optString("version", "");
                if (!TextUtils.isEmpty(downloadUrl)
                        && !TextUtils.isEmpty(appId)
                        && !TextUtils.isEmpty(version))
                    adapterInfoList.add(new AdapterInfo(downloadUrl, appId, version));
            }
        }
        configInfo.setAdapterInfos(adapterInfoList);

        // Same filter as for adapters, applied to the universal web apps.
        final List<UniversalWebAppInfo> universalWebAppInfoList = new ArrayList<>();
        if (universalWebApps != null) {
            int len = universalWebApps.length();
            JSONObject jsonObject;
            String downloadUrl, appId, version;
            for (int i = 0; i < len; i++) {
                //appJson
                jsonObject = universalWebApps.optJSONObject(i);
                downloadUrl = jsonObject.optString("downloadUrl", "");
                appId = jsonObject.optString("appId", "");
                version = jsonObject.optString("version", "");
                if (!TextUtils.isEmpty(downloadUrl)
                        && !TextUtils.isEmpty(appId)
                        && !TextUtils.isEmpty(version))
                    universalWebAppInfoList.add(new UniversalWebAppInfo(downloadUrl, appId, version));
            }
        }
        configInfo.setUniversalWebApps(universalWebAppInfoList);
        // Gets the already filtered lists, so skipped entries are never synced.
        new AppFileSync(context, adapterInfoList, universalWebAppInfoList).sync();

        // In local mode XCloud2Map gets a null version array and the login JSON is emitted at
        // once.
        if (localOnly) {
            XCloud2Map.getInstance().init(configInfo, count, filesDirPath, null);
            return Flowable.just(loginData);
        } else {
            // A fresh Retrofit instance on the manager client. JsonConverterFactory is what lets
            // getManifest deliver a JSONObject.
            OkHttpClient httpClient = EnterClient.getInstances().getManagerClient();
            ApiService apiService = new Retrofit.Builder()
                    .client(httpClient)
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(JsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
            return apiService.getManifest(companyId, deviceId)
                    .flatMap(new Function<JSONObject, Publisher<JSONArray>>() {
                        @Override
                        public Publisher<JSONArray> apply(@NonNull JSONObject jsonObject) throws Exception {
                            YspLogUtils.d("manifest：" + jsonObject.toString());
                            // Only status 1 counts as success; otherwise the server message is
                            // used, or a string resource when it has none.
                            if (1 == jsonObject.optInt("status", 0)) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                // A missing "data" array becomes an empty one, so XCloud2Map is
                                // still initialized, with no versions.
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray("[]");
                                } else {
                                    // Builds the allowed scopes from the name that
                                    // StringUtils.getZipPkgDownloadUrlFileName derives from each
                                    // adapter download URL. A manifest entry is kept only if its
                                    // "scope" is one of them. Example: adapters give "a" and "b",
                                    // the manifest has scopes "a" and "c", so only the "a" entry
                                    // survives.
                                    List<String> neededScope = new ArrayList<>();
                                    String adapterDownloadUrl, adapterServerScope;
                                    for (AdapterInfo ai : adapterInfoList) {
                                        adapterDownloadUrl = ai.getDownloadUrl();
                                        adapterServerScope = StringUtils.getZipPkgDownloadUrlFileName(adapterDownloadUrl);
                                        if (!TextUtils.isEmpty(adapterServerScope)) {
                                            neededScope.add(adapterServerScope);
                                        }
                                    }
                                    JSONArray newArray = new JSONArray();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                                        if (jsonObj != null) {
                                            String scope = jsonObj.optString("scope");
                                            if (!TextUtils.isEmpty(scope) && neededScope.contains(scope))
                                                newArray.put(jsonObj);
                                        }
                                    }
                                    jsonArray = newArray;
                                }
                                return Flowable.just(jsonArray);
                            } else {
                                return Flowable.error(new XCloudException(jsonObject.optString("message", context.getString(R.string.no_error_msg_interface))));
                            }
                        }
                    })
                    .flatMap(new Function<JSONArray, Publisher<JSONObject>>() {
                        @Override
                        public Publisher<JSONObject> apply(@NonNull JSONArray versionJsonArray) throws Exception {
                            // Runs only after the manifest succeeds, so XCloud2Map is not
                            // initialized on the network path when the request or status check
                            // fails.
                            XCloud2Map.getInstance().init(configInfo, count, filesDirPath, versionJsonArray);
                            return Flowable.just(loginData);
                        }
                    });
        }
    }

    /**
     * Entry point. A missing or 0 status fails with the server message or a fallback string, and
     * missing "data" fails too. A missing managerCode defaults to -1 here, so it takes the
     * SyncManager branch.
     */
    public Flowable<JSONObject> handleLogin() throws Exception {
        int loginCode = loginData.optInt("status", 0);
        if (loginCode == 0) {
            return Flowable.error(new XCloudException(loginData.optString("message", context.getString(R.string.login_interface_error_no_msg))));
        } else {
            JSONObject jsonData = loginData.optJSONObject("data");
            if (jsonData != null) {
                int managerCode = jsonData.optInt("managerCode", -1);
                if (managerCode >= 1) {
                    return handleConfig();
                } else {
                    return new SyncManager(context, baseUrl, loginData, localOnly)
                            .runSync()
                            .doOnNext(new Consumer<JSONObject>() {
                                @Override
                                public void accept(@NonNull JSONObject jsonObject) throws Exception {
                                    // Runs for each item SyncManager emits and records
                                    // manager_version 0, so the next handleConfig call sees a
                                    // value below 1 and clears the stored adapter state.
                                    prefs.edit().putInt("manager_version", 0).apply();
                                }
                            });
                }
            } else {
                return Flowable.error(new XCloudException(context.getString(R.string.login_interface_no_data)));
            }
        }
    }
}
