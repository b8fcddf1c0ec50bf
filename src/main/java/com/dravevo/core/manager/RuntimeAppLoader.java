/*
 * Makes sure the runtime engine and the adapter package one XCloudAppModel needs are on disk under
 * the app files directory. prepare waits for both downloads and emits the model; ensureRuntime
 * handles only the runtime. Each download first decides from local files and SQLite rows whether a
 * request is needed, and emits true without one when it is not. A download unzips into a "_temp"
 * sibling, deletes the final directory, renames the temp directory into place and then upserts a
 * row. The runtime row records the manager server the engine came from, and later checks compare
 * it with the current one. All configuration comes from XCloud2Map's ConfigInfo, which must be
 * initialized before this class is constructed.
 */
package com.dravevo.core.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravevo.core.common.XCloudException;
import com.dravevo.core.common.db.DatabaseHelper;
import com.dravevo.core.model.AdapterInfo;
import com.dravevo.core.model.ConfigInfo;
import com.dravevo.core.model.VersionQuery;
import com.dravevo.core.model.XCloudAppModel;
import com.dravevo.core.net.ApiService;
import com.dravevo.core.net.DownloadApi;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.StringUtils;
import com.dravevo.core.utils.YspLogUtils;
import com.fentara.netsocket.Tool;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RuntimeAppLoader {
    private Context context;
    private String filesDirPath;
    private XCloudAppModel appModel;
    private List<AdapterInfo> adapterInfos;

    /**
     * Takes a snapshot of the adapter list at construction; prepare checks this snapshot, while
     * downloadAdapter reads the list from ConfigInfo again.
     */
    public RuntimeAppLoader(Context context, XCloudAppModel xCloudAppModel) {
        this.context = context;
        this.filesDirPath = context.getFilesDir().getPath();
        this.appModel = xCloudAppModel;
        this.adapterInfos = XCloud2Map.getInstance().getConfigInfo().getAdapterInfos();
    }

    /**
     * Returns the enc_manager_server stored for a runtime directory name, or "" when no row
     * matches; if several rows match, the last one read wins.
     */
    private String queryRuntimeServer(String runtimeVersion) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        SQLiteDatabase dbConnection = databaseHelper.openDatabase(context);
        Cursor query = dbConnection.query("runtime_engine_info", new String[]{"enc_manager_server"}, "runtime_version=?",
                new String[]{runtimeVersion}, null, null, null);
        String managerServer = "";
        while (query.moveToNext()) {
            managerServer = query.getString(0);
        }
        query.close();
        databaseHelper.closeDatabase();
        return managerServer;
    }

    /**
     * Returns null when the installed engine can be used as is, otherwise a form body describing
     * what to download. caretRange captures the caller's flag before it may be changed. Example:
     * "^2.3.1" arrives as primary "2.+", runtime "2.3.1", not specific, and takes the
     * primary-directory branch. "2.3.1" is specific and checks the "2.3.1" directory.
     */
    private RequestBody buildRequestBody(String companyId, VersionQuery versionQuery) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("companyId", companyId);
        builder.add("source", "mobile");
        String primaryVersion = versionQuery.getPrimaryVersion();
        String matchVersion = versionQuery.getRuntimeVersion();
        boolean caretRange = !versionQuery.isSpecificVersion();
        // A version with a "-" is always treated as specific. Example: "^2.3.1-beta" checks
        // engine/2.+ and skips the request only if package.json there says "2.3.1-beta".
        if (matchVersion.indexOf("-") != -1) {
            versionQuery.setSpecificVersion(true);
        }
        String engineDir = filesDirPath + File.separator + "engine";
        if (versionQuery.isSpecificVersion()) {
            // A caret range is installed under the primary-version directory, so its installed
            // version is read from package.json there.
            String installName = caretRange ? primaryVersion : matchVersion;
            File f = new File(engineDir, installName);
            // an installed engine downloaded from the same manager server needs no request
            if (f.exists() && f.isDirectory() && f.length() > 0L
                    && (!caretRange || matchVersion.equals(readInstalledVersion(f)))) {
                // Besides the version match, the engine must have a stored manager server equal to
                // the current one; if the row is missing or the server differs, the engine is
                // requested again.
                String managerServer = queryRuntimeServer(installName);
                String currentServer = XCloud2Map.getInstance().getConfigInfo().getManagerServer();
                if (!TextUtils.isEmpty(managerServer) && managerServer.equals(currentServer))
                    return null;
            }
            // Sends both versions so the server can return that exact build.
            builder.add("primaryVersion", primaryVersion);
            builder.add("specificVersion", matchVersion);
            return builder.build();
        } else {
            // Caret range without "-": inspect the installed engine/<primary> directory, for
            // example engine/2.+.
            File f = new File(engineDir, primaryVersion);
            File[] files = f.listFiles();
            if (f.exists() && files != null && files.length != 0) {
                for (File file : files) {
                    // Only a package.json directly in the engine directory counts; subdirectories
                    // are not searched.
                    if (!file.isDirectory() && file.getName().equals("package.json")) {
                        String jsonStr = FileUtils.readFile(file.getAbsolutePath());
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String currentVersion = jsonObject.optString("version");
                            builder.add("primaryVersion", primaryVersion);
                            // Without an installed version the server is asked only for the latest
                            // of the primary line.
                            if (TextUtils.isEmpty(currentVersion))
                                return builder.build();
                            // The installed version is reported only if some ".enc" file exists
                            // and the stored server matches the current one; the loop stops at the
                            // first match. Otherwise only primaryVersion is sent.
                            for (File encFile : files) {
                                if (encFile.getName().endsWith(".enc")) {
                                    String managerServer = queryRuntimeServer(primaryVersion);
                                    String currentServer = XCloud2Map.getInstance().getConfigInfo().getManagerServer();
                                    if (!TextUtils.isEmpty(managerServer) && managerServer.equals(currentServer)) {
                                        builder.add("runtimeVersion", matchVersion);
                                        builder.add("currentVersion", currentVersion);
                                        break;
                                    }
                                }
                            }
                            return builder.build();
                        } catch (JSONException ignore) {
                            // The JSONObject constructor throws before primaryVersion is added
                            // above, so it is added exactly once here.
                            return builder.add("primaryVersion", primaryVersion).build();
                        }
                    }
                }
                // The directory has files but no package.json.
                return builder.add("primaryVersion", primaryVersion).build();
            } else {
                // A missing or empty directory. This branch never returns null, so a caret range
                // without "-" always leads to a request.
                builder.add("primaryVersion", primaryVersion);
                return builder.build();
            }
        }
    }

    /**
     * Gives "" when package.json is absent, is not valid JSON or has no "version"; callers compare
     * the result with a concrete version, so "" never matches.
     */
    static String readInstalledVersion(File engineDir) {
        File pkg = new File(engineDir, "package.json");
        if (!pkg.isFile())
            return "";
        try {
            return new JSONObject(FileUtils.readFile(pkg.getAbsolutePath())).optString("version");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * True only if name, once resolved, is an immediate child of baseDir. Canonical paths remove
     * "..", extra separators and symbolic links first. Example: "2.+" under engine passes; "../x"
     * or "a/b" fail. Any IOException counts as false.
     */
    private static boolean isDirectChild(String baseDir, String name) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    private String resolveHubUrl(String manageServer) {
        String hubUrl;
        if (!TextUtils.isEmpty(manageServer) && (manageServer.startsWith("ysptest-")
                || manageServer.startsWith("www.ysptest-")))
            hubUrl = "https://" + Tool.host("hubtest.vendor.example");
        else
            hubUrl = "https://" + Tool.host("hub.vendor.example");
        return hubUrl;
    }

    /**
     * Splits the model's runtime version into a primary line and a specific version. "^1.4.0"
     * gives specific "1.4.0", primary "1.+" and installs under "1.+". "1.4.0" gives primary "1.+",
     * is exact and installs under "1.4.0". A version without dots, such as "3", gives primary
     * "3.+".
     */
    private Flowable<Boolean> downloadRuntime() {
        String runtimeVersion = appModel.getRuntimeVersion();
        boolean isExactVersion = false;
        String specificVersion, primaryVersion;
        if (runtimeVersion.startsWith("^")) {
            specificVersion = runtimeVersion.replace("^", "");
            primaryVersion = specificVersion.split("\\.")[0] + ".+";
        } else {
            isExactVersion = true;
            primaryVersion = runtimeVersion.split("\\.")[0] + ".+";
            specificVersion = runtimeVersion;
        }

        final String realName = isExactVersion ? specificVersion : primaryVersion;
        final String xEngineDir = filesDirPath + File.separator + "engine";
        // Rejects any version text that would not name a direct child of the engine directory,
        // before any request or file change.
        if (!isDirectChild(xEngineDir, realName) || !isDirectChild(xEngineDir, specificVersion)
                || !isDirectChild(xEngineDir, primaryVersion))
            return Flowable.error(new XCloudException(String.format("运行时%s保存失败", realName)));
        final VersionQuery versionQuery = new VersionQuery(primaryVersion, specificVersion, isExactVersion);
        String companyId = XCloud2Map.getInstance().getConfigInfo().getCompanyId();
        RequestBody requestBody = buildRequestBody(companyId, versionQuery);
        // A null body means the installed engine is accepted, so the method skips straight to
        // emitting true.
        if (requestBody != null) {
            final String tempRealName = realName + "_temp";
            final String tempEngineDir = xEngineDir + File.separator + tempRealName;

            ConfigInfo configInfo = XCloud2Map.getInstance().getConfigInfo();
            // With useManager set, the request goes to the company's manager server on the manager
            // client; otherwise it goes to a hub URL on the hub client.
            boolean usePrivateDeployment = configInfo.isUseManager();
            String targetServer;
            if (usePrivateDeployment)
                targetServer = configInfo.getManagerServer();
            else
                targetServer = resolveHubUrl(configInfo.getWebsite());
            // fullUrl is used only in the log calls.
            final String fullUrl = targetServer + "/api/runtime/download";

            // No converter factory is added, so the response arrives as a raw
            // Response<ResponseBody> and the status code can be checked here.
            ApiService apiService = new Retrofit.Builder()
                    .baseUrl(targetServer)
                    .client(usePrivateDeployment ? EnterClient.getInstances().getManagerClient() : EnterClient.getInstances().getHubClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            YspLogUtils.rtFileDownloadStart(fullUrl, appModel.getScope(), appModel.getRuntimeVersion());
            return apiService.downloadRuntime(requestBody)
                    .flatMap(new Function<Response<ResponseBody>, Publisher<Boolean>>() {
                        @Override
                        public Publisher<Boolean> apply(@NonNull Response<ResponseBody> response) throws Exception {
                            YspLogUtils.d("运行时：" + response.toString());
                            int statusCode = response.code();
                            if (HttpURLConnection.HTTP_OK == statusCode) {
                                // Unzips into the "_temp" directory, removes the existing final
                                // directory, then renames temp into place. A failed rename becomes
                                // a "save failed" error.
                                if (FileUtils.unZipStream(response.body().byteStream(), tempEngineDir)) {
                                    File finalEngineFile = new File(xEngineDir + File.separator + realName);
                                    FileUtils.deletePathReal(finalEngineFile.getPath());
                                    File tempEngineFile = new File(tempEngineDir);
                                    if (tempEngineFile.renameTo(finalEngineFile)) {
                                        DatabaseHelper helper = DatabaseHelper.getInstance();
                                        SQLiteDatabase db = helper.openDatabase(context);
                                        // Upserts the runtime_engine_info row for realName with
                                        // the current manager server inside a transaction.
                                        // buildRequestBody reads this row later to decide whether
                                        // a request is needed.
                                        db.beginTransaction();
                                        ContentValues values = new ContentValues();
                                        values.put("runtime_version", realName);
                                        values.put("enc_manager_server", XCloud2Map.getInstance().getConfigInfo().getManagerServer());
                                        Cursor query = db.query("runtime_engine_info", new String[]{"enc_manager_server"}, "runtime_version=?", new String[]{realName}, null, null, null);
                                        if (query.moveToNext()) {
                                            db.update("runtime_engine_info", values, "runtime_version=?", new String[]{realName});
                                        } else {
                                            db.insert("runtime_engine_info", null, values);
                                        }
                                        query.close();
                                        db.setTransactionSuccessful();
                                        db.endTransaction();
                                        helper.closeDatabase();
                                        return Flowable.just(true);
                                    } else {
                                        return Flowable.error(new XCloudException(String.format("运行时%s保存失败", realName)));
                                    }
                                } else {
                                    return Flowable.error(new XCloudException(String.format("运行时%s解压失败", realName)));
                                }
                            } else if (HttpURLConnection.HTTP_NO_CONTENT == statusCode) {
                                // 204 counts as success only for a version requested with "^",
                                // leaving the installed engine as it is. An exact version gets an
                                // error carrying the status code.
                                if (runtimeVersion.startsWith("^"))
                                    return Flowable.just(true);
                                else
                                    return Flowable.error(new XCloudException(String.format("运行时%s请求出错，错误状态码:" + statusCode, realName)));
                            } else {
                                return Flowable.error(new XCloudException(String.format("运行时%s请求出错，错误状态码:" + statusCode, realName)));
                            }
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            FileUtils.deletePathReal(tempEngineDir);
                            YspLogUtils.rtFileDownloadError(fullUrl, throwable.getMessage(), appModel.getScope(), appModel.getRuntimeVersion());
                        }
                    })
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean aBoolean) throws Exception {
                            YspLogUtils.rtFileDownloadEnd(fullUrl, appModel.getScope(), appModel.getRuntimeVersion());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io());
        }
        return Flowable.just(true);
    }

    /**
     * Picks the first adapter whose URL-derived name equals the model's scope; if there is none,
     * it fails without touching the network.
     */
    private Flowable<Boolean> downloadAdapter() {
        ConfigInfo configInfo = XCloud2Map.getInstance().getConfigInfo();
        AdapterInfo adapterInfo = null;
        String scope = appModel.getScope();
        String adapterDownloadUrl;
        for (AdapterInfo ai : configInfo.getAdapterInfos()) {
            adapterDownloadUrl = ai.getDownloadUrl();
            String adapterServerScope = StringUtils.getZipPkgDownloadUrlFileName(adapterDownloadUrl);
            if (!TextUtils.isEmpty(adapterServerScope) && adapterServerScope.equals(scope)) {
                adapterInfo = ai;
                break;
            }
        }
        if (adapterInfo == null)
            return Flowable.error(new XCloudException("没有此适配包,请联系管理员..."));
        final String appId, tempFileName;
        String existAdapterAppId, existAdapterAppVersion;
        appId = adapterInfo.getAppId();
        existAdapterAppId = "";
        existAdapterAppVersion = "";
        // Reads the stored version for this appId; if there is no row, existAdapterAppId stays "",
        // which forces a download.
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.openDatabase(context);
        Cursor query = db.query("adapter_info", new String[]{"version"}, "appId=?", new String[]{appId}, null, null, null);
        if (query.moveToNext()) {
            existAdapterAppId = appId;
            existAdapterAppVersion = query.getString(0);
        }
        query.close();
        helper.closeDatabase();
        final String version = adapterInfo.getVersion();
        adapterDownloadUrl = adapterInfo.getDownloadUrl();
        tempFileName = StringUtils.getZipPkgDownloadUrlFileName(adapterDownloadUrl);
        String adapterBaseDir = filesDirPath + File.separator + "web" + File.separator + "xcloud2json";
        // Both the final name and its "_temp" sibling must be direct children of xcloud2json, or
        // the method fails before downloading.
        if (!isDirectChild(adapterBaseDir, tempFileName) || !isDirectChild(adapterBaseDir, tempFileName + "_temp"))
            return Flowable.error(new XCloudException(String.format("适配包%s保存失败", tempFileName)));

        File adapterDestPath = new File(filesDirPath + File.separator + "web" + File.separator + "xcloud2json" + File.separator + tempFileName);
        // A download happens when no row exists, the stored version differs, or the directory is
        // gone. Example: stored "3" against configured "4" downloads; a matching "4" with the
        // directory present does not.
        if (TextUtils.isEmpty(existAdapterAppId)
                || !existAdapterAppVersion.equals(version)
                || !adapterDestPath.exists()) {
            YspLogUtils.adapterFileDownloadStart(adapterDownloadUrl, appModel.getScope(), appModel.getRuntimeVersion());
            final String xJsonDir = filesDirPath + File.separator + "web" + File.separator + "xcloud2json";
            final String entPlorerDir = filesDirPath + File.separator + "web" + File.separator + "xcloud2json" + File.separator + tempFileName + "_temp";
            final String fullUrl = adapterDownloadUrl;
            // managerServer
            String targetServer = configInfo.getManagerServer();
            // A GET for the adapter URL on the manager client, with the manager server as the
            // Retrofit base URL.
            return new Retrofit.Builder()
                    .client(EnterClient.getInstances().getManagerClient())
                    .baseUrl(targetServer)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(DownloadApi.class)
                    .downloadByGet(adapterDownloadUrl)
                    .flatMap(new Function<Response<ResponseBody>, Publisher<Boolean>>() {
                        @Override
                        public Publisher<Boolean> apply(@NonNull Response<ResponseBody> response) throws Exception {
                            YspLogUtils.d("适配包：" + response.toString());
                            int statusCode = response.code();
                            if (HttpURLConnection.HTTP_OK == statusCode) {
                                // Same temp-unzip, delete and rename sequence as the runtime. The
                                // adapter_info row keyed by appId then gets pac_name and version,
                                // here without a transaction.
                                if (FileUtils.unZipStream(response.body().byteStream(), entPlorerDir)) {
                                    File finalAdapterFile = new File(xJsonDir + File.separator + tempFileName);
                                    FileUtils.deletePathReal(finalAdapterFile.getPath());
                                    if (new File(entPlorerDir).renameTo(finalAdapterFile)) {
                                        ContentValues values = new ContentValues();
                                        values.put("appId", appId);
                                        values.put("pac_name", tempFileName);
                                        values.put("version", version);
                                        DatabaseHelper helper = DatabaseHelper.getInstance();
                                        SQLiteDatabase db = helper.openDatabase(context);
                                        Cursor query = db.query("adapter_info", null, "appId=?", new String[]{appId}, null, null, null);
                                        if (query.moveToNext()) {
                                            db.update("adapter_info", values, "appId=?", new String[]{appId});
                                        } else {
                                            db.insert("adapter_info", null, values);
                                        }
                                        query.close();
                                        helper.closeDatabase();
                                        return Flowable.just(true);
                                    } else {
                                        return Flowable.error(new XCloudException(String.format("适配包%s保存失败", tempFileName)));
                                    }
                                } else {
                                    return Flowable.error(new XCloudException(String.format("适配包%s解压失败", tempFileName)));
                                }
                            } else {
                                // Unlike the runtime, every status other than 200, including 204,
                                // is an error.
                                return Flowable.error(new XCloudException(String.format("适配包%s下载请求出错，状态码：" + statusCode, tempFileName)));
                            }
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            // Removes the temp directory on any error and logs it, mirroring the
                            // runtime path.
                            FileUtils.deletePathReal(entPlorerDir);
                            YspLogUtils.adapterFileDownloadError(fullUrl, throwable.getMessage(), appModel.getScope(), appModel.getRuntimeVersion());
                        }
                    })
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean aBoolean) throws Exception {
                            YspLogUtils.adapterFileDownloadEnd(fullUrl, appModel.getScope(), appModel.getRuntimeVersion());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io());
        }
        // The stored version matches and the directory exists, so nothing is downloaded.
        return Flowable.just(true);
    }

    /**
     * Fails at once when the adapter snapshot is empty. Otherwise both download Flowables are
     * built immediately, so their local checks run now. zip emits the model only after both emit,
     * and an error from either fails the result.
     */
    public Flowable<XCloudAppModel> prepare() {
        if (adapterInfos == null || adapterInfos.size() == 0)
            return Flowable.error(new XCloudException("无可用适配包,请联系管理员..."));

        return Flowable.zip(downloadRuntime(), downloadAdapter(), new BiFunction<Boolean, Boolean, XCloudAppModel>() {
            @Override
            public XCloudAppModel apply(@NonNull Boolean aBoolean, @NonNull Boolean aBoolean2) throws Exception {
                return appModel;
            }
        })
                .flatMap(new Function<XCloudAppModel, Publisher<XCloudAppModel>>() {
                    @Override
                    public Publisher<XCloudAppModel> apply(@NonNull XCloudAppModel xCloudAppModel) throws Exception {
                        return Flowable.just(xCloudAppModel);
                    }
                });
    }

    /**
     * Ensures only the runtime. Unlike prepare, it neither checks the adapter list nor looks up an
     * adapter, then emits the model once downloadRuntime emits.
     */
    public Flowable<XCloudAppModel> ensureRuntime() {
        return downloadRuntime().flatMap(new Function<Boolean, Publisher<XCloudAppModel>>() {
            @Override
            public Publisher<XCloudAppModel> apply(@NonNull Boolean aBoolean) throws Exception {
                return Flowable.just(appModel);
            }
        });
    }

}
