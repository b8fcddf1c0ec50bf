package com.example.netvmeet.newemail;

import java.io.File;

/**
 * Clears downloaded attachment folders.
 */
public class DeleteFileUtil {

    /**
     * Deletes every file and sub-folder inside dir; the folder itself stays. False when dir is not
     * a folder or something could not be deleted.
     */
    public static boolean deleteDirectory(String dir) {
        File folder = new File(dir);
        File[] files = folder.listFiles();
        if (files == null) {
            return false;
        }
        boolean ok = true;
        for (File file : files) {
            if (file.isDirectory()) {
                ok &= deleteDirectory(file.getPath());
            }
            ok &= file.delete();
        }
        return ok;
    }
}
