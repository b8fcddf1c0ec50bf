package com.fentara.netsocket.bean;

import android.content.Context;

import com.fentara.netsocket.Tool;

/** The client's connection settings: server address, this device's MAC and the app context. */
public class SocketObj {

    private String host = Tool.host("203.0.113.10");
    private int port = 30003;
    private String mac;
    private String deviceId;
    private Context context;
    private String extraInfo;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /** This device's MAC, sent as the sender in every PkgHead. */
    public String getClientId() {
        return mac;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** When set, GetDataAysnc broadcasts it after each reply. */
    public String getExtraInfo() {
        return extraInfo;
    }
}
