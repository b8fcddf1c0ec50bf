/*
 * Constructing with a comma-separated MAC list requests the avatars of at most the first nine
 * members from ImageShowUtil at 100x100 without a result listener, so they are loaded ahead of
 * building a group icon. currMac is only stored and logged.
 */
package com.example.netvmeet.task;

import android.text.TextUtils;

import com.example.myImageutil.ImageShowUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.PathType;

import java.util.Arrays;

/**
 * 预加载群成员头像（最多9个）
 *
 */

public class WriteGroupIcon  {
    private String[] macArray;
    private String currMac;

    public WriteGroupIcon() {
    }

    public WriteGroupIcon(String macs, String currMac) {
        Tool.log("WriteGroupIconAysncTask2", macs + " macs currMac " + currMac);
        this.currMac = currMac;
        if (TextUtils.isEmpty(macs)) return;
        String[] temp = macs.split(",");
        if (temp.length > 9) {
            macArray = Arrays.copyOfRange(temp, 0, 9);
        } else {
            macArray = Arrays.copyOfRange(temp, 0, temp.length);
        }
        if (macArray == null || macArray.length <= 0) return;
        Tool.log("WriteGroupIconAysncTask2", " macArr.length " + macArray.length);
        for (String s : macArray) {
            // An empty entry, such as one produced by two commas in a row, ends the loop, so the
            // MACs after it are not requested.
            if (TextUtils.isEmpty(s)) break;
            ImageShowUtil.getInstance().getNetImg("BASE", "epuserlist", s, PathType.pub.value(), 100, 100, null);
        }
    }
}
