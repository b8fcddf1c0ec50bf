/*
 * Brings the app's locally installed runtime, adapter and homepage packages in line with a server
 * response, then saves company settings and sets up XCloud2Map with the resulting config. runSync
 * either only reads device fields from the response (skipIncremental) or builds a list of download
 * flows, runs them together with zip, and calls syncCompanyConfig only after every flow has
 * emitted. Each download extracts into a "_temp" sibling directory, deletes the old target and
 * renames the temp into place; on error the temp is deleted and the error ends the whole sync.
 * adapterConfigs holds the adapters read from SharedPreferences and pendingAdapterConfigs holds
 * the adapters named by this response; syncCompanyConfig compares the two to delete stale folders.
 * Runtime versions are linked to the manager server they came from through the runtime_engine_info
 * table, which buildVersionRequest reads to decide whether to skip, diff or fully download.
 */
package com.dravevo.core.manager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.common.db.DatabaseHelper;
import com.dravevo.core.model.AdapterInfo;
import com.dravevo.core.model.ConfigInfo;
import com.dravevo.core.model.VersionQuery;
import com.dravevo.core.net.ApiService;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.StringUtils;
import com.dravevo.core.utils.YspLogUtils;
import com.fentara.netsocket.Tool;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.chromiun.net.GURLUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Fields are filled by the constructor, changed by buildDownloadTasks and downloadAdapter while
 * the task list is built, and read by syncCompanyConfig afterwards, so the steps of one runSync
 * chain share this state.
 */
final class SyncManager {

    /**
     * Root for every package directory used here: "engine" for runtimes, "web" for homepages and
     * "web/xcloud2json" for adapters.
     */
    private String filesPath;

    /**
     * Folder name of the homepage package saved in preferences; buildDownloadTasks clears it when
     * the response uses incremental apps, and syncCompanyConfig writes it back.
     */
    private String lastHomePageVersion;

    private Context context;

    /**
     * appId to version and folder name, as loaded from preferences; after syncCompanyConfig
     * removes the appIds that are also pending, what remains are adapters no longer listed and
     * their folders are deleted.
     */
    private Map<String, AdapterInfo> adapterConfigs;
    /**
     * appId to version and folder for every valid adapter in the current response, whether or not
     * it needed a download; this becomes the adapter list saved to preferences.
     */
    private Map<String, AdapterInfo> pendingAdapterConfigs;

    /**
     * Expected to hold a "data" object with a nested "company" object; each reader fails with
     * XCloudException when either is missing.
     */
    private JSONObject responseData;
    private SharedPreferences configPrefs;
    private String managerUrl;
    /**
     * When true, runSync skips downloads and preferences and only sets up XCloud2Map from the
     * device fields.
     */
    private boolean skipIncremental = false;

    /**
     * Saved state is read only for a full sync; with skipIncremental the adapter map stays empty
     * and lastHomePageVersion stays "".
     */
    SyncManager(Context context, String url, JSONObject data, boolean skipIncremental) {
        filesPath = "";
        lastHomePageVersion = "";
        adapterConfigs = new HashMap<>();
        pendingAdapterConfigs = new HashMap<>();

        this.context = context;
        this.managerUrl = url;
        this.responseData = data;
        // Replaces the empty default set just above, so filesPath is never empty after
        // construction.
        this.filesPath = context.getFilesDir().getPath();
        configPrefs = context.getSharedPreferences("xCloud_config", Context.MODE_PRIVATE);
        this.skipIncremental = skipIncremental;

        if (!skipIncremental) {
            String adapterConfigInfo = configPrefs.getString("enter_adapter_config_info", "");

            // No saved record, for example on first run, leaves adapterConfigs empty, so every
            // adapter in the response is downloaded and no folder is deleted.
            if (!TextUtils.isEmpty(adapterConfigInfo)) {
                try {
                    // A malformed saved string makes the JSONArray constructor throw before the
                    // loop, which also leaves the map empty; a saved entry looks like
                    // {"appId":"a1","version":"3","pac_name":"pkg1"}.
                    JSONArray ja = new JSONArray(adapterConfigInfo);
                    for (int i = 0, length = ja.length(); i < length; i++) {
                        JSONObject jo = ja.optJSONObject(i);
                        if (jo == null) {
                            continue;
                        }
                        String appId = jo.optString("appId");
                        String version = jo.optString("version");
                        String packName = jo.optString("pac_name", "");
                        // Entries without appId or version are dropped; pac_name may be empty, in
                        // which case syncCompanyConfig will not delete that adapter's folder.
                        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(version)) {
                            continue;
                        }
                        adapterConfigs.put(appId, new AdapterInfo(version, packName));
                    }
                } catch (JSONException ignored) {
                }
            }
            // Compared with the homepage name in the response to decide whether the homepage
            // package has to be downloaded again.
            lastHomePageVersion = configPrefs.getString("sp_enterplorer_last_old_home_page_version", "");
        }
    }

    /**
     * 更新新增加的小程序
     */
    private Flowable<Boolean> downloadAdapter(final ApiService dataService, final JSONObject appData) {
        // Returns null both when the entry is invalid and when the installed copy is current;
        // buildDownloadTasks drops null results, so only real downloads reach the zip in runSync.
        String appVersion = appData.optString("version");
        String appId = appData.optString("appId");
        String downloadUrl = appData.optString("downloadUrl");
        final String packName = StringUtils.getZipPkgDownloadUrlFileName(downloadUrl);
        // An invalid entry is never added to pendingAdapterConfigs, so if its appId was installed
        // before, syncCompanyConfig will delete that folder.
        if (TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(packName)) {
            return null;
        }
        final String toPath = filesPath + File.separator + "web" + File.separator + "xcloud2json";
        // Both the final folder and its temp sibling must resolve under the adapter root; a
        // packName such as "../x" is rejected here before anything is written.
        if (!isInsideFolder(toPath, new File(toPath, packName)) || !isInsideFolder(toPath, new File(toPath, packName + "_temp"))) {
            return null;
        }
        // Recorded before the version check so adapters that are already current are kept in the
        // saved list and are not treated as stale.
        pendingAdapterConfigs.put(appId, new AdapterInfo(appVersion, packName));
        File packFile = new File(filesPath + File.separator + "web" + File.separator + "xcloud2json", packName);
        // Counts as installed only if the folder is a non-empty directory; listFiles returns null
        // for a missing path or a plain file.
        boolean exists = packFile.exists() && packFile.listFiles() != null && packFile.listFiles().length > 0;

        // Download when the appId is new, the version differs from the saved one, or the folder is
        // missing or empty; for example saved "3" and response "4" downloads, while saved "4",
        // response "4" and a filled folder returns null.
        if (!adapterConfigs.containsKey(appId) || !appVersion.equals(adapterConfigs.get(appId).getVersion()) || !exists) {
            // Extraction goes to a temp directory first so the installed folder is replaced only
            // after the archive unpacks fully.
            final String newVer = toPath + File.separator + packName + "_temp";

            return dataService.downloadByUrl(downloadUrl)
                    .flatMap(new Function<Response<ResponseBody>, Publisher<Boolean>>() {
                        @Override
                        public Publisher<Boolean> apply(Response<ResponseBody> response) throws Exception {
                            String error;
                            int code = response.code();
                            if (200 == code) {
                                // Only a 200 response is extracted; the old folder is deleted
                                // before the rename so the rename has a free target.
                                if (FileUtils.unZipStream(response.body().byteStream(), newVer)) {
                                    File toFd = new File(toPath + File.separator + packName);
                                    FileUtils.deletePathReal(toFd.getPath());
                                    if (new File(newVer).renameTo(toFd)) {
                                        return Flowable.just(true);
                                    } else {
                                        error = "适配包%s保存失败";
                                        return Flowable.error(new XCloudException(String.format(error, packName)));
                                    }
                                } else {
                                    error = "适配包%s解压失败";
                                    return Flowable.error(new XCloudException(String.format(error, packName)));
                                }
                            } else {
                                // Any other status, including 204, counts as failure for adapters
                                // and fails the whole sync.
                                YspLogUtils.d(String.format("适配包%s下载请求失败，状态码：%s,%s", packName, code, response.toString()));
                                error = "适配包%s下载请出错，状态码：" + code;
                                return Flowable.error(new XCloudException(String.format(error, packName)));
                            }
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            // Removes the partly extracted temp directory; the error still passes
                            // downstream, so zip in runSync fails and syncCompanyConfig is not
                            // reached.
                            FileUtils.deletePathReal(newVer);
                            YspLogUtils.d(String.format("适配包%s处理异常：exception——>%s", packName, e.toString()));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io());
        }


        // Reached when the installed adapter already matches the response, so no task is added for
        // it.
        return null;
    }

    /**
     * 更新运行时zip包
     */
    private Flowable<Boolean> downloadRuntime(final String companyId, final ApiService dataService, final JSONObject runJson, final String server) {
        // With isSpecificVersion the runtime is installed under runtimeVersion, otherwise under
        // primaryVersion.
        String primaryVersion = runJson.optString("primaryVersion");
        String runtimeVersion = runJson.optString("runtimeVersion");
        final boolean isSpecificVersion = runJson.optBoolean("isSpecificVersion");
        final VersionQuery versionQuery = new VersionQuery(primaryVersion, runtimeVersion, isSpecificVersion);
        final String toPath = this.filesPath + File.separator + "engine";

        // A null body means the installed runtime already fits this server, so no task is created;
        // buildVersionRequest may set the query's specific flag, but the local isSpecificVersion
        // read above is what picks the folder below.
        RequestBody body = buildVersionRequest(companyId, versionQuery, server);
        if (body == null) {
            return null; // skip
        }

        // For example primaryVersion "2", runtimeVersion "2.3.1", not specific, installs into
        // engine/2 and extracts into engine/2_temp.
        final String version = isSpecificVersion ? runtimeVersion : primaryVersion;
        final String newVersion = toPath + File.separator + version + "_temp";
        // Unlike an invalid adapter, which is skipped, an invalid runtime name returns an error
        // flow, so it fails the whole sync.
        if (!isInsideFolder(toPath, new File(toPath, version)) || !isInsideFolder(toPath, new File(newVersion))) {
            return Flowable.error(new XCloudException(String.format("运行时%s版本名无效", version)));
        }
        return dataService.downloadRuntime(body)
                .flatMap(new Function<Response<ResponseBody>, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(Response<ResponseBody> response) throws Exception {
                        String error;
                        int code = response.code();
                        if (200 == code) {
                            // Same extract, delete, rename order as for adapters, under the
                            // "engine" root.
                            if (FileUtils.unZipStream(response.body().byteStream(), newVersion)) {
                                File toFd = new File(toPath + File.separator + version);
                                FileUtils.deletePathReal(toFd.getPath());
                                if (new File(newVersion).renameTo(toFd)) {
                                    return Flowable.just(true);
                                } else {
                                    error = "运行时%s保存失败";
                                    return Flowable.error(new XCloudException(String.format(error, version)));
                                }
                            } else {
                                error = "运行时%s解压失败";
                                return Flowable.error(new XCloudException(String.format(error, version)));
                            }
                        } else if (204 == code && !isSpecificVersion) {
                            return Flowable.just(true);
                        } else {
                            YspLogUtils.d(String.format("运行时%s请求出错，错误状态码:%s,%s", version, code, response.toString()));
                            error = "运行时%s请求出错，错误状态码:" + code;
                            return Flowable.error(new XCloudException(String.format(error, version)));
                        }
                    }
                })
                .flatMap(new Function<Boolean, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(Boolean aBoolean) throws Exception {
                        // Stores which manager server this runtime version came from;
                        // buildVersionRequest compares it with the current server to skip a
                        // download or ask for a diff.
                        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
                        SQLiteDatabase db = dbHelper.openDatabase(context);
                        db.beginTransaction();
                        ContentValues values = new ContentValues();
                        values.put("runtime_version", version);
                        values.put("enc_manager_server", server);
                        // Updates the row for this runtime_version if one exists, otherwise
                        // inserts it, so each version keeps at most one row written here.
                        Cursor cursor = db.query("runtime_engine_info", new String[]{"enc_manager_server"}, "runtime_version=?", new String[]{version}, null, null, null);
                        if (cursor.moveToNext()) {
                            db.update("runtime_engine_info", values, "runtime_version=?", new String[]{version});
                        } else {
                            db.insert("runtime_engine_info", null, values);
                        }
                        cursor.close();
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        dbHelper.closeDatabase();
                        return Flowable.just(true);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Deletes the temp extraction directory after a failed download,
                        // extraction, rename or database step.
                        FileUtils.deletePathReal(newVersion);
                        YspLogUtils.d(String.format("运行时%s处理异常：exception——>%s", version, e.toString()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }

    /**
     * 更新首页包
     */
    private Flowable<Boolean> downloadHomepage(String downloadUrl, final String packName) {
        // Homepage packages live directly under "web", next to the shared "web/xcloud2json"
        // adapter directory that this method replaces.
        final String toPath = filesPath + File.separator + "web";

        // Homepage downloads always go through the manager URL and client, unlike runtimes, which
        // may use the hub.
        ApiService service = new Retrofit.Builder()
                .client(EnterClient.getInstances().getManagerClient())
                .baseUrl(managerUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);

        final String newHomePath = toPath + File.separator + packName + "_temp";
        // Rejects a homepage name whose final or temp folder would resolve outside "web",
        // returning an error flow.
        if (!isInsideFolder(toPath, new File(toPath, packName)) || !isInsideFolder(toPath, new File(newHomePath))) {
            return Flowable.error(new XCloudException(String.format("首页包%s名称无效", packName)));
        }

        return service.downloadByUrl(downloadUrl)
                .flatMap(new Function<Response<ResponseBody>, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(Response<ResponseBody> response) throws Exception {
                        String error;
                        int code = response.code();
                        if (200 == code) {
                            // After a successful extraction, the old homepage folder and every
                            // adapter under web/xcloud2json are deleted before the new package is
                            // moved in.
                            if (FileUtils.unZipStream(response.body().byteStream(), newHomePath)) {
                                File toFd = new File(toPath + File.separator + packName);
                                FileUtils.deletePathReal(toFd.getPath());
                                FileUtils.deletePathReal(toPath + File.separator + "xcloud2json");
                                if (new File(newHomePath).renameTo(toFd)) {
                                    // The homepage archive may bring its own xcloud2json folder;
                                    // it is copied to the shared adapter directory and then
                                    // removed from the homepage folder.
                                    File xcloud2jsonDir = new File(toFd.getPath() + File.separator + "xcloud2json");
                                    File[] files = xcloud2jsonDir.listFiles();
                                    boolean result = true;
                                    // If the archive has no adapters, or the folder is empty,
                                    // result stays true and nothing is copied.
                                    if (xcloud2jsonDir.exists() && xcloud2jsonDir.isDirectory() && files != null && files.length > 0) {
                                        result = FileUtils.copyFolder(xcloud2jsonDir.getPath(), toPath + File.separator + "xcloud2json");
                                        FileUtils.deletePathReal(xcloud2jsonDir.getPath());
                                    }
                                    if (result) {
                                        return Flowable.just(true);
                                    } else {
                                        // A failed copy deletes both the new homepage folder and
                                        // the adapter directory, so neither holds half-copied
                                        // content.
                                        FileUtils.deletePathReal(toFd.getPath());
                                        FileUtils.deletePathReal(toPath + File.separator + "xcloud2json");
                                        error = "首页包适配包配置出错";
                                        return Flowable.error(new XCloudException(error));
                                    }

                                } else {
                                    error = "首页包适配包保存失败";
                                    return Flowable.error(new XCloudException(error));
                                }
                            } else {
                                error = "首页包适配包解压出错";
                                return Flowable.error(new XCloudException(error));
                            }
                        } else {
                            // Non-200 responses fail the whole sync, as for adapters.
                            YspLogUtils.d("旧版适配包下载请求失败，状态码：" + code + "," + response.toString());
                            error = "适配包下载请求出错,状态码:" + code;
                            return Flowable.error(new XCloudException(error));
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Deletes the temp homepage directory after any failure in this chain.
                        FileUtils.deletePathReal(newHomePath);
                        YspLogUtils.d(String.format("首页适配包%s处理异常：exception——>%s", packName, e.toString()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }

    /**
     * Canonical paths resolve ".." and symbolic links; requiring the base plus a separator as
     * prefix rejects the base itself and siblings such as "web2" next to "web", and for base
     * ".../engine" the target "engine/../x" becomes ".../x" and fails.
     */
    private static boolean isInsideFolder(String base, File target) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside, so callers skip or fail
            // instead of writing there.
            return false;
        }
    }

    private String getHubUrl(String website) {
        // Default: production environment
        String url = "https://" + Tool.host("hub.vendor.example");

        if (!TextUtils.isEmpty(website) && (website.startsWith("ysptest-") || website.startsWith("www.ysptest-"))) {
            url = "https://" + Tool.host("hubtest.vendor.example");
        }

        return url;
    }

    /**
     * Returns null when no download is needed, otherwise a form body whose fields choose a
     * specific, full or diff runtime download; companyId and source are always sent.
     */
    private RequestBody buildVersionRequest(String companyId, VersionQuery versionQuery, String server) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("companyId", companyId);
        bodyBuilder.add("source", "mobile");

        String primaryVersion = versionQuery.getPrimaryVersion();
        String runtimeVersion = versionQuery.getRuntimeVersion();
        // range keeps the caller's original flag, because the check below may switch the query to
        // specific.
        boolean range = !versionQuery.isSpecificVersion();
        // A runtimeVersion containing "-", such as "2.3.1-beta", is always asked for as a specific
        // version, even when the entry asked for a range.
        if (runtimeVersion.indexOf("-") != -1) {
            versionQuery.setSpecificVersion(true);
        }
        String toPath = filesPath + File.separator + "engine";

        // 1, 获取指定的runtimeVersion
        if (versionQuery.isSpecificVersion()) {
            // A range is installed under the primary-version directory, so its installed version
            // is read from package.json there.
            String installName = range ? primaryVersion : runtimeVersion;
            // For a switched range, package.json in the primary-version folder must already report
            // exactly runtimeVersion; a plain specific version only needs its own folder.
            File file = new File(toPath, installName);
            if (file.exists() && file.isDirectory() && file.length() > 0
                    && (!range || runtimeVersion.equals(RuntimeAppLoader.readInstalledVersion(file)))) {
                String fileServer = queryManagerServer(installName);
                // Skip only when the installed folder is present and was recorded against the same
                // manager server; an empty or different server triggers a download.
                if (!TextUtils.isEmpty(fileServer) && fileServer.equals(server)) { // 不更新
                    return null;
                }
            }
            // Sends both versions so the server can return the exact runtime.
            bodyBuilder.add("primaryVersion", primaryVersion);
            bodyBuilder.add("specificVersion", runtimeVersion);
            return bodyBuilder.build();
        }

        // 2, 查看包内的primaryVersion
        File primaryVersionDir = new File(toPath, primaryVersion);
        File[] primaryVersionFileList = primaryVersionDir.listFiles();
        // No primary folder, or an empty one, asks for the full primary package.
        if (!primaryVersionDir.exists() || primaryVersionFileList == null || primaryVersionFileList.length == 0) {
            return bodyBuilder.add("primaryVersion", primaryVersion).build();
        }

        // 3, 获取primaryVersion目录下的package.json文件
        for (File file : primaryVersionFileList) {
            // Only a file named package.json in the primary folder is used; if none exists the
            // loop ends and the last line asks for the full package.
            if (file.isDirectory() || !file.getName().equals("package.json")) {
                continue;
            }

            String result = FileUtils.readFile(file.getAbsolutePath());
            String primaryVersionPackageVersion;
            try {
                JSONObject jsonObject = new JSONObject(result);
                primaryVersionPackageVersion = jsonObject.optString("version");
                // primaryVersion is added here once; each return below builds from this builder,
                // so it is not added twice.
                bodyBuilder.add("primaryVersion", primaryVersion);
            } catch (JSONException e) {
                // An unreadable package.json falls back to a full primary request.
                return bodyBuilder.add("primaryVersion", primaryVersion).build();
            }

            // Without an installed version number no diff is possible, so the body asks only for
            // primaryVersion.
            if (TextUtils.isEmpty(primaryVersionPackageVersion)) {
                return bodyBuilder.build();
            }
            // 4, 存在.enc文件且记录的服务器一致时，请求差分包
            for (File existsFile : primaryVersionFileList) {
                if (!existsFile.getName().endsWith(".enc")) {
                    continue;
                }
                String fileServer = queryManagerServer(primaryVersion);
                if (!TextUtils.isEmpty(fileServer) && fileServer.equals(server)) {
                    // 返回差分包请求. return[runtimeVersion: runtimeVersion, currentVersion: package.json's version, primaryVersion: primaryVersion]
                    bodyBuilder.add("runtimeVersion", runtimeVersion);
                    bodyBuilder.add("currentVersion", primaryVersionPackageVersion);
                    return bodyBuilder.build();
                }
            }
            // Files present but no ".enc" file, or a server mismatch, asks for the full primary
            // package.
            return bodyBuilder.build();
        }

        // 5,return[primaryVersion: primaryVersion]
        return bodyBuilder.add("primaryVersion", primaryVersion).build();
    }

    /**
     * Returns false as written, so the runtime loop drops only null entries.
     */
    private boolean shouldSkipRuntime(JSONObject runJson) throws Exception {
        return false;
    }

    /**
     * Emits one list of download flows; null results from the helpers are left out, and an empty
     * list lets runSync go straight to syncCompanyConfig.
     */
    private Flowable<List<Flowable<Boolean>>> buildDownloadTasks() {
        return Flowable.create(new FlowableOnSubscribe<List<Flowable<Boolean>>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Flowable<Boolean>>> emitter) throws Exception {
                List<Flowable<Boolean>> flows = new ArrayList<>();

                JSONObject infoJson = responseData.optJSONObject("data");
                JSONObject companyJson = (infoJson != null) ? infoJson.optJSONObject("company") : null;

                // Without data.company no task can be built, so the sync fails before anything is
                // downloaded.
                if (infoJson == null || companyJson == null) {
                    emitter.onError(new XCloudException("接口缺少必要字段company"));
                    return;
                }

                // 1, 更新运行时
                String managerServer = companyJson.optString("managerServer");
                String companyId = companyJson.optString("companyId");
                JSONArray runtimes = companyJson.optJSONArray("runtimes");
                int runtimesLen = (runtimes != null) ? runtimes.length() : 0;
                if (runtimesLen > 0) {
                    ApiService service;
                    JSONObject runJson;

                    String website = companyJson.optString("website");
                    // useManager sends runtime requests to the manager URL with the manager
                    // client; otherwise the hub URL and hub client are used.
                    boolean useManager = companyJson.optBoolean("useManager", false);
                    String downloadUrl = useManager ? managerUrl : getHubUrl(website);
                    YspLogUtils.d("runtime download url:" + downloadUrl);
                    service = new Retrofit.Builder()
                            .baseUrl(downloadUrl)
                            .client(useManager ? EnterClient.getInstances().getManagerClient() : EnterClient.getInstances().getHubClient())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(ApiService.class);

                    // One service is shared by every runtime entry of this response.
                    for (int i = 0; i < runtimesLen; i++) {
                        runJson = runtimes.optJSONObject(i);
                        if (runJson == null || shouldSkipRuntime(runJson)) {
                            continue;
                        }
                        Flowable<Boolean> flow = downloadRuntime(companyId, service, runJson, managerServer);
                        if (flow != null) {
                            flows.add(flow);
                        }
                    }
                } else {
                    YspLogUtils.d("运行时数目为0");
                }

                /*
                 * 2, 应用增量更新
                 * data: {
                 * datajsApps: {
                 * incrementalVersions: {
                 * applications: []
                 * }
                 * }
                 * }
                 *
                 * incrementalVersions不是对象时optJSONObject()返回null，于是内部嵌套需要分开写
                 */
                JSONObject datajsApps = infoJson.optJSONObject("datajsApps");
                JSONObject incrementalVersions = (datajsApps != null) ? datajsApps.optJSONObject("incrementalVersions") : null;
                if (incrementalVersions != null) {
                    // Cleared so an empty homepage version is saved; if a later response switches
                    // back to homepage mode, the homepage is downloaded again.
                    lastHomePageVersion = "";
                    JSONArray applications = incrementalVersions.optJSONArray("applications");
                    int applicationsLen = (applications != null) ? applications.length() : 0;

                    if (applicationsLen > 0) {
                        ApiService service;
                        JSONObject appData;
                        service = new Retrofit.Builder()
                                .client(EnterClient.getInstances().getManagerClient())
                                .baseUrl(managerUrl)
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .build()
                                .create(ApiService.class);
                        // Every valid entry is recorded in pendingAdapterConfigs by
                        // downloadAdapter, even when no task is returned.
                        for (int i = 0; i < applicationsLen; i++) {
                            appData = applications.optJSONObject(i);
                            if (appData == null) {
                                continue;
                            }
                            Flowable<Boolean> flow = downloadAdapter(service, appData);
                            if (flow != null) {
                                flows.add(flow);
                            }
                        }
                    } else {
                        YspLogUtils.d("适配包数目为0");
                    }
                } else {
                    // 当服务端返回的信息里面不包含增量包的时候，将homepage添加下载任务
                    String homepage = infoJson.optString("homepage");
                    if (!TextUtils.isEmpty(homepage)) {
                        // The folder name is the last path segment with ".zip" removed; a URL
                        // ending in "/pkg/home_v3.zip" gives "home_v3".
                        String homepageName = homepage.substring(homepage.lastIndexOf("/") + 1).replace(".zip", "");
                        File homepageFile = new File(filesPath + File.separator + "web", lastHomePageVersion);
                        // Download when no version was saved, the name changed, or the saved
                        // folder is gone.
                        if (TextUtils.isEmpty(lastHomePageVersion)
                                || !homepageName.equals(lastHomePageVersion)
                                || !homepageFile.exists()) {
                            // downloadHomepage never returns null, so no null check is needed
                            // here.
                            flows.add(downloadHomepage(homepage, homepageName));
                        }
                    } else {
                        YspLogUtils.d("不使用增量更新方式，但是也不存在旧版适配包");
                    }
                }

                // The list is emitted only after both branches have run, so pendingAdapterConfigs
                // and lastHomePageVersion are already set for syncCompanyConfig.
                emitter.onNext(flows);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Returns the server stored for a runtime version, or "" when there is no row; with several
     * rows the last one read wins.
     */
    private String queryManagerServer(String version) {
        String server = "";
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.openDatabase(context);
        Cursor cursor = db.query("runtime_engine_info", new String[]{"enc_manager_server"}, "runtime_version=?", new String[]{version}, null, null, null);
        while (cursor.moveToNext()) {
            server = cursor.getString(0);
        }
        cursor.close();
        dbHelper.closeDatabase();
        return server;
    }

    /**
     * Runs only after every download has emitted, so the adapter record it saves describes folders
     * that are already in place.
     */
    private Flowable<JSONObject> syncCompanyConfig() {
        return Flowable.create(new FlowableOnSubscribe<JSONObject>() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void subscribe(FlowableEmitter<JSONObject> emitter) throws Exception {
                // 去除重复的
                Iterator<Map.Entry<String, AdapterInfo>> iter = pendingAdapterConfigs.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, AdapterInfo> pendingEntry = iter.next();
                    String appId = pendingEntry.getKey();
                    if (adapterConfigs.containsKey(appId)) {
                        adapterConfigs.remove(appId);
                    }
                }
                // 遍历剩余的adapterConfigs，删除对应的文件夹
                Iterator<Map.Entry<String, AdapterInfo>> adapterIter = adapterConfigs.entrySet().iterator();
                while (adapterIter.hasNext()) {
                    Map.Entry<String, AdapterInfo> pendingEntry = adapterIter.next();
                    AdapterInfo adapterInfo = pendingEntry.getValue();
                    String packName = adapterInfo.getPacName();
                    String adapterDir = filesPath + File.separator + "web" + File.separator + "xcloud2json";
                    // Folders with an empty name or a path outside the adapter root are left
                    // alone.
                    if (!TextUtils.isEmpty(packName) && isInsideFolder(adapterDir, new File(adapterDir, packName))) {
                        FileUtils.deletePathReal(adapterDir + File.separator + packName);
                    }
                }

                JSONObject infoJson = responseData.optJSONObject("data");
                JSONObject companyJson = (infoJson != null) ? infoJson.optJSONObject("company") : null;

                if (infoJson == null || companyJson == null) {
                    emitter.onError(new XCloudException("接口数据异常,请联系管理员..."));
                } else {
                    String companyId = companyJson.optString("companyId");
                    String created = companyJson.optString("created");

                    String managerServer = companyJson.optString("managerServer");
                    boolean privateDeployment = companyJson.optBoolean("privateDeployment");
                    String website = companyJson.optString("website");

                    // Builds the same entry format the constructor parses, so the next sync
                    // compares against this response.
                    JSONArray adapters = new JSONArray();
                    Iterator<Map.Entry<String, AdapterInfo>> iteradapter = pendingAdapterConfigs.entrySet().iterator();
                    while (iteradapter.hasNext()) {
                        Map.Entry<String, AdapterInfo> pendingEntry = iteradapter.next();
                        String appId = pendingEntry.getKey();
                        AdapterInfo adapterInfo = pendingEntry.getValue();
                        JSONObject jo = new JSONObject();
                        jo.put("appId", appId);
                        jo.put("version", adapterInfo.getVersion());
                        jo.put("pac_name", adapterInfo.getPacName());
                        adapters.put(jo);
                    }

                    // commit writes synchronously, so the saved state is on disk before the
                    // checksum and XCloud2Map steps run.
                    configPrefs.edit().putString("sp_enterplorer_secret_key",
                            new JSONObject().put("filepath", filesPath + File.separator)
                                    .put("_id", companyId)
                                    .put("created", created)
                                    .put("managerServer", managerServer)
                                    .put("privateDeployment", privateDeployment)
                                    .put("website", website)
                                    .toString())
                            .putString("enter_adapter_config_info", adapters.toString())
                            .putString("sp_enterplorer_last_old_home_page_version", lastHomePageVersion)
                            .commit();

                    String token = infoJson.optString("deviceToken", "");
                    int count = infoJson.optInt("validCount", 0);
                    long timestamp = infoJson.optLong("timestamp", 0);
                    String sdkSum = infoJson.optString("sdk_sum", "");
                    String deviceId = infoJson.optString("uuid", "");
                    // The checksum runs only when token, sdk_sum and uuid are non-empty and
                    // validCount and timestamp are nonzero; if any is missing the check is
                    // skipped.
                    if (!TextUtils.isEmpty(token) &&
                            !TextUtils.isEmpty(sdkSum) &&
                            !TextUtils.isEmpty(deviceId) &&
                            count != 0 && timestamp != 0) {

                        JSONObject data = new JSONObject()
                                .put("token", token)
                                .put("count", count)
                                .put("timestamp", timestamp)
                                .put("sdk_sum", sdkSum)
                                .put("deviceId", deviceId);
                        // Only a status equal to "check success", ignoring case, passes; any other
                        // status fails the flow, after preferences have already been committed.
                        String status = GURLUtils.checkSum(data.toString());
                        if (TextUtils.isEmpty(status) || !"check success".equalsIgnoreCase(status)) {
                            emitter.onError(new XCloudException("sdkSum check failed：" + status));
                            return;
                        }
                        YspLogUtils.d("checkSum status:" + status);
                    }

                    List<String> logs = new ArrayList<>();
                    JSONArray logArray = companyJson.optJSONArray("logs");
                    // A missing or empty "logs" array gives length 0; blank entries are skipped.
                    for (int i = 0, length = (logArray != null && logArray.length() > 0) ? logArray.length() : 0; i < length; i++) {
                        String log = logArray.optString(i);
                        if (TextUtils.isEmpty(log)) {
                            continue;
                        }
                        logs.add(log);
                    }
                    ConfigInfo configInfo = new ConfigInfo(companyId, token, deviceId, managerUrl, logs, managerServer);
                    // XCloud2Map is set up only after the optional checksum passes, with the valid
                    // count and the files root.
                    XCloud2Map.getInstance().init(configInfo, count, filesPath);
                    emitter.onNext(responseData);
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Light path for skipIncremental: no downloads, no preference writes and no checksum, only the
     * same XCloud2Map setup from the response.
     */
    private Flowable<JSONObject> syncDeviceConfig() {
        return Flowable.create(new FlowableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(FlowableEmitter<JSONObject> emitter) throws Exception {

                JSONObject infoJson = responseData.optJSONObject("data");
                JSONObject companyJson = (infoJson != null) ? infoJson.optJSONObject("company") : null;

                if (infoJson == null || companyJson == null) {
                    emitter.onError(new XCloudException("接口数据异常,请联系管理员..."));
                } else {
                    String companyId = companyJson.optString("companyId");
                    String token = infoJson.optString("deviceToken", "");
                    int count = infoJson.optInt("validCount", 0);
                    String deviceId = infoJson.optString("uuid", "");

                    List<String> logs = new ArrayList<>();
                    JSONArray logArray = companyJson.optJSONArray("logs");
                    for (int i = 0, length = (logArray != null && logArray.length() > 0) ? logArray.length() : 0; i < length; i++) {
                        String log = logArray.optString(i);
                        if (TextUtils.isEmpty(log)) {
                            continue;
                        }
                        logs.add(log);
                    }
                    String managerServer = companyJson.optString("managerServer");
                    ConfigInfo configInfo = new ConfigInfo(companyId, token, deviceId, managerUrl, logs, managerServer);
                    XCloud2Map.getInstance().init(configInfo, count, filesPath);
                    emitter.onNext(responseData);
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * A full sync builds the task list, waits for every download, then saves and sets up config;
     * any download error ends the chain with that error.
     */
    Flowable<JSONObject> runSync() {
        if (skipIncremental) {
            return syncDeviceConfig();
        } else {
            return buildDownloadTasks()
                    .flatMap(new Function<List<Flowable<Boolean>>, Publisher<JSONObject>>() {
                        @Override
                        public Publisher<JSONObject> apply(final List<Flowable<Boolean>> flows) throws Exception {
                            final int size = flows.size();
                            // With no downloads needed, configuration is saved at once.
                            if (size == 0) {
                                return syncCompanyConfig();
                            } else {
                                // zip emits once each flow has produced its value and hands one
                                // value per source, so the length always equals size and the check
                                // below is true whenever zip emits.
                                return Flowable.zip(flows, new Function<Object[], Boolean>() {
                                    @Override
                                    public Boolean apply(Object[] obj) throws Exception {
                                        return obj.length == size;
                                    }
                                }).flatMap(new Function<Boolean, Publisher<JSONObject>>() {
                                    @Override
                                    public Publisher<JSONObject> apply(Boolean aBoolean) throws Exception {
                                        if (aBoolean) {
                                            return syncCompanyConfig();
                                        } else {
                                            // Kept as the error if the combined result is false.
                                            return Flowable.error(new XCloudException("未知错误..."));
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

}
