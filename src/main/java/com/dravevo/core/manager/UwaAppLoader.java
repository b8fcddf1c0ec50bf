/*
 * Opens packaged web apps from local storage and downloads and unpacks them when needed.
 * openUwaApp checks a custom-scheme URL, takes its first path segment as the package name, and
 * looks for the configured app whose package URL maps to that name. It compares that app's version
 * with the one stored in a local SQLite table. If the versions match and the unpacked folder
 * exists, it emits the file URL of index.html at once. Otherwise downloadUwaApp fetches the zip,
 * unpacks it into a temp folder, swaps the folder into place, records the version, and emits the
 * same kind of URL.
 */
package com.dravevo.core.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.core.R;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.common.db.DatabaseHelper;
import com.dravevo.core.model.UniversalWebAppInfo;
import com.dravevo.core.net.DownloadApi;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.StringUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class UwaAppLoader {

    /**
     * Used for strings, the files directory and the database, and kept for the lifetime of the
     * loader.
     */
    private Context context;
    /**
     * Each app is unpacked into its own folder here, named after its package.
     */
    private String uwaDir;// 存放uwa文件夹的目录

    public UwaAppLoader(Context context) {
        this.context = context;
        this.uwaDir = context.getFilesDir().getPath() + File.separator + "uwa";
    }

    /**
     * 根据app下载信息下载对应的压缩包并解压，重命名为对应的文件名
     *
     * @return 解压后 index.html 的本地地址
     */
    private Flowable<String> downloadUwaApp(final UniversalWebAppInfo uwaApp) {
        // This one name is used for the folder name and for pkg_name in the database, and
        // openUwaApp matches the URL against the same name.
        final String pkgFileName = StringUtils.getZipPkgDownloadUrlFileName(uwaApp.getPkgUrl());
        String baseUrl = XCloud2Map.getInstance().getConfigInfo().getBaseUrl();
        OkHttpClient client = EnterClient.getInstances().getManagerClient();
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(DownloadApi.class)
                .downloadByGet(uwaApp.getPkgUrl())
                .flatMap(new Function<Response<ResponseBody>, Flowable<Boolean>>() {
                    @Override
                    public Flowable<Boolean> apply(Response<ResponseBody> response) throws Exception {
                        int status = response.code();
                        String message = response.message();

                        // Any code other than 200 fails, and the server's reason phrase is
                        // appended to the formatted message.
                        if (200 != status) {
                            return Flowable.error(new XCloudException(String.format(context.getString(R.string.uwa_download_failed) + message, pkgFileName)));
                        }

                        // Unpacking goes into a _temp sibling folder, so the current version stays
                        // usable until the new one has been fully extracted.
                        File file = new File(uwaDir + File.separator + pkgFileName + "_temp");
                        if (!file.exists()) {
                            file.mkdirs();
                        } else {
                            // Leftovers from an earlier attempt are cleared before unpacking.
                            FileUtils.deleteFileHoldPath(file.getPath());
                        }

                        InputStream input = response.body().byteStream();
                        String saveDirectory = file.getPath();

                        boolean success = FileUtils.unZipStream(input, saveDirectory);

                        // The old folder is removed before the rename, because renameTo onto an
                        // existing directory can fail.
                        if (success) {
                            File file1 = new File(uwaDir + File.separator + pkgFileName);
                            FileUtils.deletePathReal(file1.getPath());
                            boolean isRenamed = file.renameTo(file1);// 解压后重命名为对应格式的名字
                            if (isRenamed) {
                                return Flowable.just(true);
                            } else {
                                return Flowable.error(new XCloudException(String.format(context.getString(R.string.uwa_rename_failed), pkgFileName)));
                            }
                        }

                        return Flowable.error(new XCloudException(String.format(context.getString(R.string.uwa_unzip_failed), pkgFileName)));
                    }
                }).flatMap(new Function<Boolean, Flowable<String>>() {
                    @Override
                    public Flowable<String> apply(Boolean aBoolean) throws Exception {
                        // Updates the row for this appId if one exists and inserts one otherwise,
                        // inside one transaction, so the stored version matches the folder that
                        // was just renamed.
                        DatabaseHelper db = DatabaseHelper.getInstance();
                        SQLiteDatabase database = db.openDatabase(context);
                        database.beginTransaction();
                        String appId = uwaApp.getAppId();

                        ContentValues values = new ContentValues();
                        values.put("appId", appId);
                        values.put("version", uwaApp.getVersion());
                        values.put("pkg_name", pkgFileName);

                        Cursor cursor = database.query("universal_web_app_info",
                                new String[]{"version"}, "appId=?",
                                new String[]{appId}, null, null, null);
                        if (cursor.moveToNext()) {
                            database.update("universal_web_app_info", values, "appId=?", new String[]{appId});
                        } else {
                            database.insert("universal_web_app_info", null, values);
                        }

                        cursor.close();
                        database.setTransactionSuccessful();
                        database.endTransaction();
                        db.closeDatabase();
                        return Flowable.just("file://" + uwaDir + File.separator + pkgFileName + File.separator + "index.html");
                    }
                });
    }

    /**
     * 打开本地的uwa应用
     *
     * @param url 统一web应用的格式：enterplorer://universal.web.app/demo-app-1.0.0.zip
     */
    public Flowable<String> openUwaApp(String url) {
        Flowable<String> flowable = Flowable.just(url);
        // Wrapping the URL in just and flatMap delays all checks, database reads and file access
        // until subscription, and turns each failure into an error signal.
        return flowable.flatMap(new Function<String, Flowable<String>>() {
            @Override
            public Flowable<String> apply(String url) throws Exception {
                // The prefix check is exact and case-sensitive, so any other scheme or host is
                // rejected before the URL is parsed.
                if (!url.startsWith("enterplorer://universal.web.app/")) {
                    return Flowable.error(new XCloudException(context.getString(R.string.not_universal_app)));
                }

                Uri uri = Uri.parse(url);
                String pkg = "";
                if (uri != null) {
                    List<String> paths = uri.getPathSegments();
                    if (paths != null && paths.size() > 0) {
                        // Only the first segment is used: .../demo-app-1.0.0.zip gives
                        // demo-app-1.0.0.zip, and any further segments are ignored.
                        pkg = paths.get(0);
                    }
                }

                if (TextUtils.isEmpty(pkg)) {
                    return Flowable.error(new XCloudException(context.getString(R.string.error_uwa_url)));
                }

                List<UniversalWebAppInfo> uwaList = XCloud2Map.getInstance().getConfigInfo().getUniversalWebApps();
                if (uwaList == null || uwaList.size() == 0) {
                    return Flowable.error(new XCloudException(context.getString(R.string.no_uwa_download_cfg)));
                }

                UniversalWebAppInfo downloadApp = null;
                // If two configured apps map to the same name, the first one in the list wins.
                for (UniversalWebAppInfo uwaApp : uwaList) {
                    String pkgUrl = uwaApp.getPkgUrl();
                    String n = StringUtils.getZipPkgDownloadUrlFileName(pkgUrl);
                    if (pkg.equals(n)) {
                        downloadApp = uwaApp;
                        break;
                    }
                }

                if (downloadApp == null) {
                    return Flowable.error(new XCloudException(context.getString(R.string.no_this_uwa_cfg)));
                }

                // The version stays empty when no row exists, which forces a download below.
                String version = "";
                DatabaseHelper db = DatabaseHelper.getInstance();
                SQLiteDatabase database = db.openDatabase(context);
                Cursor cursor = database.query("universal_web_app_info",
                        new String[]{"version"}, "appId=?",
                        new String[]{downloadApp.getAppId()}, null, null, null);
                if (cursor.moveToNext()) {
                    version = cursor.getString(0);
                }

                cursor.close();
                db.closeDatabase();

                boolean isExit = false;
                File file = new File(uwaDir + File.separator + pkg);
                // listFiles returns null for a plain file, so this requires a directory at this
                // path; an empty directory still counts.
                if (file.exists() && file.listFiles() != null) {
                    isExit = true;
                }

                String appVersion = downloadApp.getVersion();
                // The cached copy is used only when a stored version exists, equals the configured
                // version exactly, and the folder is present. Any mismatch, whether the stored
                // version is older or newer, leads to a fresh download.
                if (!TextUtils.isEmpty(version) && version.equals(appVersion) && isExit) {
                    return Flowable.just("file://" + uwaDir + File.separator + pkg + File.separator + "index.html");
                }

                // 下载到本地，并重命名
                return downloadUwaApp(downloadApp);
            }
        });
    }
}
