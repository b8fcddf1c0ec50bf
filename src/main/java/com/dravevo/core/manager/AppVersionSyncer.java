/*
 * Pulls the app's incremental version list and its scope list from the server at the same time,
 * then reports the combined result to a JavaScript callback. fetchIncrementalVersions turns the
 * response into adapter and universal web app entries, stores them on the shared ConfigInfo and
 * starts an AppFileSync for them. fetchScopeList returns the raw scope array. syncApps zips the
 * two requests, keeps only scope entries that match an adapter package name, pushes those to
 * XCloud2Map as manifest data, and reports success or error to the callback on the main thread.
 */
package com.dravevo.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.dravevo.core.common.DataJSCallback;
import com.dravevo.core.common.DeviceInfo;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.AdapterInfo;
import com.dravevo.core.model.ConfigInfo;
import com.dravevo.core.model.UniversalWebAppInfo;
import com.dravevo.core.net.ApiService;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.utils.StringUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Construct it with the context, app id and access token that every request sends; a new Retrofit
 * service is built per instance.
 */
public class AppVersionSyncer {
    private Context context;
    private String accessToken;
    private String appId;
    private ApiService apiService;
    private ConfigInfo configInfo;

    public AppVersionSyncer(Context context, String appId, String accessToken) {
        this.context = context;
        this.appId = appId;
        this.accessToken = accessToken;

        // Runs before the Retrofit build because getBaseUrl is read from it, so XCloud2Map must
        // already hold a ConfigInfo when this constructor runs.
        this.configInfo = XCloud2Map.getInstance().getConfigInfo();

        apiService = new Retrofit.Builder()
                .client(EnterClient.getInstances().getManagerClient())
                .baseUrl(this.configInfo.getBaseUrl())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Emits the response's data object only when status is 1, data is present and it contains
     * incrementalVersions; every other case becomes an XCloudException error. Parsing and the file
     * sync happen inside flatMap on the io scheduler.
     */
    private Flowable<JSONObject> fetchIncrementalVersions() {
        return apiService.getIncrementalVersions(accessToken, appId, new DeviceInfo(context).allInfo())
                .flatMap(new Function<JSONObject, Flowable<JSONObject>>() {
                    @Override
                    public Flowable<JSONObject> apply(JSONObject resp) throws Exception {
                        // A missing status defaults to 0, so a response without it is treated as a
                        // failure.
                        int status = resp.optInt("status", 0);
                        if (1 == status) {
                            JSONObject data = resp.optJSONObject("data");
                            if (null == data) {
                                return Flowable.error(new XCloudException("接口异常..."));
                            } else {
                                JSONObject incrementalVersions = data.optJSONObject("incrementalVersions");
                                if (null != incrementalVersions) {
                                    // applications
                                    JSONArray applications = incrementalVersions.optJSONArray("applications");
                                    // The list starts empty and is stored even when the
                                    // applications array is absent, so an absent array clears the
                                    // adapters previously held by configInfo.
                                    List<AdapterInfo> adapterInfos = new ArrayList<>();
                                    if (null != applications) {
                                        int size = applications.length();
                                        for (int i = 0; i < size; i++) {
                                            JSONObject app = applications.optJSONObject(i);
                                            String downloadUrl = app.optString("downloadUrl", "");
                                            String appId = app.optString("appId", "");
                                            String version = app.optString("version", "");
                                            // An entry is kept only if downloadUrl, appId and
                                            // version are all non-empty; for example, an entry
                                            // with a URL and an appId but no version is skipped.
                                            if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(version)) {
                                                AdapterInfo adapterInfo = new AdapterInfo(downloadUrl, appId, version);
                                                adapterInfos.add(adapterInfo);
                                            }
                                        }
                                    }
                                    // This ConfigInfo is the instance captured in the constructor,
                                    // and it is updated before data is emitted, so later steps in
                                    // the zip see the new list.
                                    AppVersionSyncer.this.configInfo.setAdapterInfos(adapterInfos);

                                    // webApps
                                    JSONArray universalWebApps = incrementalVersions.optJSONArray("universalWebApps");
                                    // Filtered by the same three-field rule as applications, and
                                    // stored even when empty.
                                    List<UniversalWebAppInfo> universalWebAppInfos = new ArrayList<>();
                                    if (null != universalWebApps) {
                                        int size = universalWebApps.length();
                                        for (int i = 0; i < size; i++) {
                                            JSONObject app = universalWebApps.optJSONObject(i);
                                            String downloadUrl = app.optString("downloadUrl", "");
                                            String appId = app.optString("appId", "");
                                            String version = app.optString("version", "");
                                            if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(version)) {
                                                UniversalWebAppInfo webAppInfo = new UniversalWebAppInfo(downloadUrl, appId, version);
                                                universalWebAppInfos.add(webAppInfo);
                                            }
                                        }
                                    }
                                    AppVersionSyncer.this.configInfo.setUniversalWebApps(universalWebAppInfos);
                                    // Both filtered lists are handed to AppFileSync and sync is
                                    // started before this stream emits. The emitted value is the
                                    // whole data object, not the parsed lists.
                                    AppFileSync fileSync = new AppFileSync(context, adapterInfos, universalWebAppInfos);
                                    fileSync.sync();
                                    return Flowable.just(data);
                                } else {
                                    // Reached when data exists but has no incrementalVersions
                                    // object.
                                    return Flowable.error(new XCloudException("接口不支持此功能"));
                                }
                            }
                        } else {
                            // Uses the server's message when it sends one, otherwise a fixed
                            // fallback text.
                            return Flowable.error(new XCloudException(resp.optString("message", "未知接口异常，请联系管理员")));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }

    /**
     * Emits the scope array when status is 1. A missing data array becomes an empty array, so the
     * zip in syncApps still gets a value and no error is raised.
     */
    private Flowable<JSONArray> fetchScopeList() {
        return apiService.getScopeList(accessToken, appId)
                .flatMap(new Function<JSONObject, Flowable<JSONArray>>() {
                    @Override
                    public Flowable<JSONArray> apply(JSONObject resp) throws Exception {
                        if (1 == resp.optInt("status", 0)) {
                            JSONArray data = resp.optJSONArray("data");
                            return Flowable.just(null == data ? new JSONArray("[]") : data);
                        } else {
                            return Flowable.error(new XCloudException(resp.optString("message", "未知接口异常，请联系管理员")));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }

    /**
     * Zip waits for one value from each request, so an error from either request skips the
     * combiner and goes straight to the error consumer.
     */
    public void syncApps(final DataJSCallback callback) {
        Flowable.zip(fetchIncrementalVersions(), fetchScopeList(), new BiFunction<JSONObject, JSONArray, JSONObject>() {
            @Override
            public JSONObject apply(JSONObject data, JSONArray scopes) throws Exception {
                List<String> appNames = new ArrayList<>();
                // Read back through XCloud2Map after the incremental-versions flatMap has stored
                // its list. An adapter contributes a name only when the helper returns a non-empty
                // file name for its download URL.
                List<AdapterInfo> adapterInfos = XCloud2Map.getInstance().getConfigInfo().getAdapterInfos();
                for (AdapterInfo info : adapterInfos) {
                    String zipName = StringUtils.getZipPkgDownloadUrlFileName(info.getDownloadUrl());
                    if (!TextUtils.isEmpty(zipName)) {
                        appNames.add(zipName);
                    }
                }
                // 获取应用的 scope
                JSONArray applications = new JSONArray();
                // Null entries and entries with no scope are skipped. For example, if an adapter
                // URL yields the name crm, a scope entry whose scope is crm is kept and one whose
                // scope is hr is dropped.
                for (int i = 0; i < scopes.length(); i++) {
                    JSONObject app = scopes.optJSONObject(i);
                    if (null == app) {
                        continue;
                    }
                    String scope = app.optString("scope");
                    if (TextUtils.isEmpty(scope)) {
                        continue;
                    }
                    if (appNames.contains(scope)) {
                        applications.put(app);
                    }
                }
                // Runs even when no scope matches, in which case an empty array is passed.
                XCloud2Map.getInstance().updateManifestData(applications);
                // The incremental-versions data object is what reaches the callback; the scopes
                // affect only the manifest update.
                return data;
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject json) throws Exception {
                    // observeOn puts both callbacks on the Android main thread, so the callback
                    // can touch the UI.
                    callback.success(json.toString());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Any error from either request or the combiner is turned into a string by the
                    // SDK manager before it is passed to the callback.
                    String err = XCloudSDKManager.getInstance().generateError(throwable);
                    callback.error(err);
                }
            });

    }
}
