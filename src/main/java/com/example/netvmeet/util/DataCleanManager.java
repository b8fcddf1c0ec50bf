package com.example.netvmeet.util;

import android.content.Context;

import com.fentara.netsocket.tool.FileTool;

import java.io.File;

/**
 * Wipes local data (remote wipe of an account).
 */
public class DataCleanManager {

    /** Deletes the directory and the app's internal and external caches. */
    public static void cleanDir(Context context, String dir) {
        if (dir != null) FileTool.deleteRecursive(new File(dir));
        FileTool.deleteRecursive(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) FileTool.deleteRecursive(external);
    }
}
