package com.dravevo.core.common;

import android.content.Context;

import com.dravevo.core.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device description sent to the manager server.
 */
public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getDevicesID() {
        return SystemUtils.getDevicesID(context);
    }

    /**
     * JSON text with the device id, name, platform, OS version and app version.
     */
    public String allInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("deviceId", getDevicesID());
            info.put("device", SystemUtils.getDevicesName());
            info.put("platform", SystemUtils.getPlatform(context));
            info.put("OS", "Android");
            info.put("OSVersion", SystemUtils.getSystemVersion());
            info.put("version", SystemUtils.getVersionName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
