/*
 * Holds process-wide mutable settings for the socket code: the server endpoint, client type codes,
 * a connection flag that send tasks overwrite, and storage and device strings computed once when
 * the class loads.
 */
package com.fentara.netsocket.tool;

import android.os.Build;
import android.os.Environment;

import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.ClientType;

public class Constants {

    public static Thread socketThread;
    public static boolean connected = true;

    public static String host = Tool.host("im.server.example");
    public static int port = 8888;
    public static String typeCode = "34";
    public static int clientType = ClientType.Android.value();

    public static String sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    /**
     * This is computed once at class load, in the form "manufacturer:model".
     */
    public static String deviceInfo = buildDeviceInfo();

    public static String buildDeviceInfo() {
        return Build.MANUFACTURER + ":" + Build.MODEL;
    }
}
