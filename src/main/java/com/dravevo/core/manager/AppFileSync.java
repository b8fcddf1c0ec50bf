/*
 * Compares installed records with the lists the manager server offers and removes the ones it no
 * longer offers. sync gathers the offered appIds and opens the shared database. For each table it
 * deletes every row whose appId is absent, first deleting that row's directory under
 * files/web/xcloud2json for adapters or files/uwa for web apps. Empty offer lists therefore remove
 * everything recorded.
 */
package com.dravevo.core.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravevo.core.common.db.DatabaseHelper;
import com.dravevo.core.model.AdapterInfo;
import com.dravevo.core.model.UniversalWebAppInfo;
import com.dravevo.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Removes installed adapter packages and web apps that the manager server no longer offers: their
 * directories and their database rows.
 */
class AppFileSync {
    private Context context;
    private List<AdapterInfo> adapterInfos;
    private List<UniversalWebAppInfo> webApps;

    AppFileSync(Context context, List<AdapterInfo> adapterInfos, List<UniversalWebAppInfo> webApps) {
        this.context = context;
        this.adapterInfos = adapterInfos;
        this.webApps = webApps;
    }

    void sync() {
        Set<String> adapterIds = new HashSet<>();
        for (AdapterInfo info : adapterInfos) {
            adapterIds.add(info.getAppId());
        }
        Set<String> webAppIds = new HashSet<>();
        for (UniversalWebAppInfo info : webApps) {
            webAppIds.add(info.getAppId());
        }
        String filesDir = context.getFilesDir().getPath();
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.openDatabase(context);
        try {
            removeStale(db, "adapter_info", "pac_name", adapterIds,
                    filesDir + File.separator + "web" + File.separator + "xcloud2json");
            removeStale(db, "universal_web_app_info", "pkg_name", webAppIds, filesDir + File.separator + "uwa");
        } finally {
            // Paired with openDatabase so the shared open count returns to where it was, even if a
            // removal throws.
            helper.closeDatabase();
        }
    }

    private void removeStale(SQLiteDatabase db, String table, String dirColumn, Set<String> keptIds, String baseDir) {
        Cursor cursor = db.query(table, new String[]{"appId", dirColumn}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String appId = cursor.getString(0);
                if (keptIds.contains(appId)) {
                    continue;
                }
                String dirName = cursor.getString(1);
                // The directory is deleted only when the stored name resolves to an entry directly
                // under the base; otherwise only the row is removed.
                if (dirName != null && isDirectChild(baseDir, dirName)) {
                    FileUtils.deletePathReal(baseDir + File.separator + dirName);
                }
                db.delete(table, "appId=?", new String[]{appId});
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Canonicalizes both paths and checks that the entry's parent is the base. "pkg1" passes,
     * while "../x", "a/b" or a symlink leading elsewhere fail; an IOException also counts as
     * false.
     */
    private static boolean isDirectChild(String baseDir, String name) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            return base.equals(new File(base, name).getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }
}
