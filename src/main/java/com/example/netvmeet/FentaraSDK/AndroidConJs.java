/*
 * Bridges a WebView page to the native app. Each method marked @JavascriptInterface can be called
 * from page script to show toasts or dialogs, read or store a session id in the local "oapwdlist"
 * table, open native screens, or close the web screens. All calls share the one Context given at
 * construction as the host for toasts, dialogs and activity starts.
 */
package com.example.netvmeet.FentaraSDK;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.CameraActivity;
import com.example.netvmeet.cloudstree.TreeActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.zxing.MipcaActivityCapture;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

public class AndroidConJs {

    /**
     * Used by every toast, dialog and startActivity call; it is set once in the constructor.
     */
    private Context context;

    public AndroidConJs(Context context) {
        this.context = context;
    }
//这里添加js可执行的方法

    @JavascriptInterface
    public void showToast(String str) {
        // An empty string shows a fixed "wrong input" toast instead of a blank one.
        if (str.equals("")) {
            Toast.makeText(context, "wrong input", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns "employeeNo,sessionid". The session id comes from the row keyed by this device's MAC
     * address; with no such row the part after the comma is empty, e.g. "1001,".
     */
    @JavascriptInterface
    public String getUserInfo() {
        Tbl tb = MyApplication.oaSet4.getTable("oapwdlist");
        tb.load();
        Row r = tb.rowMap.get(MyApplication.macAddress);
        String sessionid = r == null ? "" : r.getValue("sessionid");
        return MyApplication.employeeNo + "," + sessionid;
    }

    /**
     * Reloads the table, appends a new row carrying only the given session id, then writes the
     * table back.
     */
    @JavascriptInterface
    public void getPwd(String sessionId) {
        Tbl tb = MyApplication.oaSet4.getTable("oapwdlist");
        tb.load();
        Row row = new Row();
        row.setValue("sessionid", sessionId);
        tb.addRow(row);
        tb.save();
    }

    /**
     * A single confirm button with a null listener just dismisses the dialog when tapped.
     */
    @JavascriptInterface
    public void showDialog(String title, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(R.drawable.ic_launcher)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .create();
        alertDialog.show();
    }

    @JavascriptInterface
    public void getParma(String str) {
        Log.d("WebActivityInfo", "getParma: execute");
        if (str.equals("")) {
            Toast.makeText(context, "wrong input", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }

    }

    @JavascriptInterface
    public void startTongxinluActivity() {
        Log.d("JavaScript", "startTongxinluActivity: ");
        Intent intent = new Intent(context, TreeActivity.class);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void startCameraActivity() {
        Log.d("JavaScript", "startTongxinluActivity: ");
        Intent intent = new Intent(context, CameraActivity.class);
        context.startActivity(intent);
    }

    /**
     * Asks the application to finish both named web activities, one after the other.
     */
    @JavascriptInterface
    public void closeWebApp() {
        Log.d("JavaScript", "closeWebActivity: ");
        MyApplication.finishActivity("FentaraWebActivity");
        MyApplication.finishActivity("WebActivity");
    }

    // 关闭发改油分析
    @JavascriptInterface
    public void closeFuelWebApp() {
        Log.d("JavaScript", "closeWebFuelActivity: ");
        MyApplication.finishActivity("FentaraWebActivity");
        MyApplication.finishActivity("WebActivity");
    }

    @JavascriptInterface
    public void startErWeiMaActivity() {
        Log.d("JavaScript", "startErWeiMaActivity: ");
        Intent intent = new Intent(context, MipcaActivityCapture.class);
        context.startActivity(intent);
    }

}
