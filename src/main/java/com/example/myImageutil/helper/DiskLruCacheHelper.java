package com.example.myImageutil.helper;

import com.example.netvmeet.service.MyApplication;

import java.io.File;

/**
 * Disk cache folder of image files, one file per cache key (userDataDir/imgcache/).
 */
public class DiskLruCacheHelper {

    private File dir() {
        return new File(MyApplication.userDataDir + "imgcache");
    }

    private File fileFor(String url) {
        return new File(dir(), Integer.toHexString(url.hashCode()));
    }

    /** Bytes held by the cache folder. */
    public long getSize() {
        long size = 0;
        File[] files = dir().listFiles();
        if (files != null)
            for (File f : files)
                size += f.length();
        return size;
    }

    public void removeBitmapFromDiskMem(String url) {
        fileFor(url).delete();
    }

    public void removeBitmapAll() {
        File[] files = dir().listFiles();
        if (files != null)
            for (File f : files)
                f.delete();
    }
}
