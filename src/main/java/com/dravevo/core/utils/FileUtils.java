/*
 * Helpers that read text from assets or files, delete trees, unpack zip streams and copy folders.
 * The readers, the unpacker and the copiers share one 8 KB copy loop. Read failures come back as
 * "" and unpack or copy failures as false, and any files already written stay in place.
 */
package com.dravevo.core.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The text of an asset file, or "" when it cannot be read.
     */
    public static String readAssertResource(Context context, String name) {
        try {
            // A failure to open the asset and a read error both give "".
            return readStream(context.getAssets().open(name));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The UTF-8 text of a file, or "" when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Closes the stream in every case, including when reading throws.
     */
    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Bytes are decoded as UTF-8 only after the whole stream is read, so multi-byte
            // characters split across buffers stay intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static void deletePathReal(String path) {
        deleteRecursively(new File(path));
    }

    /**
     * Deletes everything inside the directory but keeps the directory itself.
     */
    public static void deleteFileHoldPath(String path) {
        // listFiles is null when the path is missing or is not a directory, and then nothing is
        // deleted.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    private static void deleteRecursively(File file) {
        // Children go first because File.delete cannot remove a directory that is not empty. For a
        // plain file, listFiles is null and the file is simply deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Unpacks a zip stream into the directory, creating it. Entries that would land outside the
     * directory fail the whole unpack. The stream is closed.
     */
    public static boolean unZipStream(InputStream input, String toDir) {
        File base = new File(toDir);
        ZipInputStream zip = new ZipInputStream(input);
        try {
            // The trailing separator makes the prefix test match whole names, so /data/out/ does
            // not accept /data/outside/x.
            String basePath = base.getCanonicalPath() + File.separator;
            if (!base.isDirectory() && !base.mkdirs()) {
                return false;
            }
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names may hold ../ parts, and resolving to the canonical path reveals
                // where they really lead before anything is written.
                File target = new File(base, entry.getName());
                if (!target.getCanonicalPath().startsWith(basePath)) {
                    // Stops at the first such entry; entries unpacked before it stay on disk.
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Entries may come without their own directory entries, so the parents are
                    // created for each file.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // copy reads only to the end of the current entry, because ZipInputStream
                        // reports -1 there.
                        copy(zip, out);
                    } finally {
                        out.close();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Closing the zip stream also closes the input stream passed in.
                zip.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies the directory's content into toDir, creating it.
     */
    public static boolean copyFolder(String fromDir, String toDir) {
        File from = new File(fromDir);
        File to = new File(toDir);
        if (!to.isDirectory() && !to.mkdirs()) {
            return false;
        }
        File[] children = from.listFiles();
        // null when fromDir is missing or is not a directory, which counts as a failure.
        if (children == null) {
            return false;
        }
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                // Recurses into each subdirectory. The first failure anywhere aborts the copy and
                // returns false, and what was already copied stays.
                if (!copyFolder(child.getPath(), target.getPath())) {
                    return false;
                }
            } else {
                try {
                    InputStream in = new FileInputStream(child);
                    try {
                        // An existing file at the target is overwritten.
                        OutputStream out = new FileOutputStream(target);
                        try {
                            copy(in, out);
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes the stream to dir/fileName and closes it.
     */
    public static void writeToFile(String dir, String fileName, InputStream input) throws IOException {
        try {
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                copy(input, out);
            } finally {
                out.close();
            }
        } finally {
            // The input is closed even when the output file cannot be opened.
            input.close();
        }
    }
}
