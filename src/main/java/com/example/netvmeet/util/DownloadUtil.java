package com.example.netvmeet.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP download to a file on a background thread.
 */
public class DownloadUtil {

    public interface DownloadCallback {
        void onProgress(int progress);

        void onSuccess(String path);

        void onError(String err);
    }

    /** Downloads url to path, sending the cookie and user agent when given. */
    public static void download(final String url, final String path, final String cookie, final String agent,
                                final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (cookie != null) conn.setRequestProperty("Cookie", cookie);
                    if (agent != null) conn.setRequestProperty("User-Agent", agent);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onError("HTTP " + code);
                        return;
                    }
                    long total = conn.getContentLength();
                    File file = new File(path);
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                            done += len;
                            if (total > 0) callback.onProgress((int) (done * 100 / total));
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    callback.onSuccess(path);
                } catch (Exception e) {
                    callback.onError(String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }
}
