package com.fentara.netsocket;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class Tool {

    /**
     * The system property ihn.server, when set and non-empty, replaces every fixed server address.
     */
    public static String host(String address) {
        String server = System.getProperty("ihn.server");
        return server == null || server.isEmpty() ? address : server;
    }

    public static void log(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * Reads exactly n bytes; null when the stream ends first.
     */
    public static byte[] readBytes(long n, InputStream in) throws IOException {
        byte[] buf = new byte[(int) n];
        int off = 0;
        while (off < buf.length) {
            int len = in.read(buf, off, buf.length - off);
            if (len < 0) {
                return null;
            }
            off += len;
        }
        return buf;
    }

    /**
     * True for a mac address such as FF-0F-29-CB-AF-C7.
     */
    public static boolean isMac(String mac) {
        return mac != null && mac.matches("([0-9A-Fa-f]{2}-){5}[0-9A-Fa-f]{2}");
    }
}
