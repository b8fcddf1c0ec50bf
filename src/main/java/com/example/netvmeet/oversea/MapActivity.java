/*
 * Shows the overseas-safety menu as an eight-entry list and sends each tapped entry to its screen,
 * except entry 0, which runs a location flow. That flow picks a low-power coarse provider and asks
 * for location permissions when they are missing. When a provider exists and GPS is among the
 * enabled providers, it shows the cached fix in a confirm dialog; otherwise it opens the system
 * location settings. Confirming builds a Row from the fix and the user's profile values, stores it
 * in the "oversea" table loaded in onCreate, and sends it twice through DataTool. A two-minute
 * self-reposting runnable and the location updates are both released in onDestroy.
 */
package com.example.netvmeet.oversea;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.adpter.IconStrListAdapter;
import com.example.netvmeet.bean.IconStrBean;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.ViewDataCreateUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/*
* 境外安全
* */
public class MapActivity extends BaseActivity {
    private ListView listView;
    private IconStrListAdapter adapter;
    /**
     * These three arrays are index-aligned: list position i takes title, icon and type i, and the
     * click switch relies on the same positions.
     */
    private String[] menuTitles;
    private int[] menuIcons;
    private int[] menuTypes;
    private ArrayList<IconStrBean> menuItems;
    private LocationManager locationManager;
    private String locationProvider;
    /**
     * Built fresh by each confirmed upload; holds the last row sent.
     */
    private Row row;
    /**
     * Cached fix taken by entry 0; uploadLocation reads this field rather than the dialog's
     * argument, so it must be set before the dialog is confirmed.
     */
    private Location location;
    /**
     * The "oversea" table from MyApplication.overseaSet, loaded once in onCreate and then saved
     * and reloaded after each upload.
     */
    private Tbl table;

    /**
     * Registered by entry 0 through requestLocationUpdates and unregistered in onDestroy.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }
        @Override
        public void onProviderEnabled(String s) {

        }
        @Override
        public void onProviderDisabled(String s) {

        }
        @Override
        public void onLocationChanged(Location location) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the permission request made from entry 0; only the first
        // permission's result is checked.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                // On denial, waits 500 ms, then tells the user where to enable the location
                // permission and closes the screen.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MapActivity.this, "请在设置-应用-iHN应用权限中设置位置服务权限", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }, 500);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_analyze);
        // The table must be loaded before any upload, which adds a row to it and saves it.
        table = MyApplication.overseaSet.getTable("oversea");
        table.load();
        initViews();
        // The menu arrays must exist before the adapter below is built from menuItems.
        initMenuData();
        //设置页面标题
        t_back_text.setText("境外安全");
        adapter = new IconStrListAdapter(this, menuItems);
        listView.setAdapter(adapter);
        initItemClick();
        // Starts the two-minute loop in refreshRunnable; onDestroy removes it.
        handler.postDelayed(refreshRunnable, 120000);
    }

    private void initItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the list position and matches the indexes of menuTitles.
                switch (i) {
                    /*一键求助*/
                    case 0:
                        locationManager = (LocationManager) MapActivity.this.getSystemService(Context.LOCATION_SERVICE);
                        Criteria criteria = new Criteria();
                        // Coarse accuracy and low power, with cost allowed; passing true to
                        // getBestProvider returns only an enabled provider, or null when none
                        // matches.
                        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                        criteria.setAltitudeRequired(false);
                        criteria.setBearingRequired(false);
                        criteria.setSpeedRequired(false);
                        criteria.setCostAllowed(true);
                        criteria.setPowerRequirement(Criteria.POWER_LOW);
                        locationProvider = locationManager.getBestProvider(criteria, true);
                        List<String> lists = new ArrayList<String>();
                        // Runtime permissions apply above API 22. Each of the two location
                        // permissions is added only when it is not yet granted, and a single
                        // request covers all the missing ones.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            // 检查是否有定位权限
                            if (ActivityCompat.checkSelfPermission(MapActivity.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                lists.add(Manifest.permission.ACCESS_FINE_LOCATION);
                            }
                            if (ActivityCompat.checkSelfPermission(MapActivity.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                lists.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                            }
                            if (!lists.isEmpty()) {  //请求权限方法
                                String[] permissions = lists.toArray(new String[lists.size()]);//将List转为数组
                                ActivityCompat.requestPermissions(MapActivity.this, permissions, 1);
                            }
                        }
                        // Needs both a provider and GPS listed among the enabled providers;
                        // isGpsEnabled also reassigns locationManager.
                        if (locationProvider != null && isGpsEnabled()) {
                            // Reads the provider's cached fix, which can be null. The update
                            // request after it uses a 30000 ms minimum interval and a 10 m minimum
                            // distance.
                            location = locationManager.getLastKnownLocation(locationProvider);
                            // No dialog is shown when no fix is cached yet.
                            if (location != null) {
                                showLocationDialog(location);
                            }
                            //监听位置信息，30秒监测一次位置信息
                            locationManager.requestLocationUpdates(locationProvider, 30000, 10, locationListener);
                        } else {
                            Toast.makeText(MapActivity.this, "请打开定位和精准定位(GPS)", Toast.LENGTH_LONG).show();
                            // 转到手机设置界面，用户设置GPS
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 1093); // 设置完成后返回到原来的界面
                        }
                        break;
                        /*一键定位*/
                    case 1:
                        Intent it = new Intent(MapActivity.this, LocateActivity.class);
                        startActivity(it);
                        break;
                        /*事件上报*/
                    case 2:
                        Intent i2 = new Intent(MapActivity.this, ShiJianShangBaoActivity.class);
                        startActivity(i2);
                        break;
                    // Positions 3 to 7 all open DataActivity and differ only in the "name" extra,
                    // which carries that entry's title string.
                    case 3:
                        Intent i3 = new Intent(MapActivity.this, DataActivity.class);
                        i3.putExtra("name",menuTitles[3]);
                        startActivity(i3);
                        break;
                    /*风险预警*/
                    case 4:
                        Intent i4 = new Intent(MapActivity.this, DataActivity.class);
                        i4.putExtra("name",menuTitles[4]);
                        startActivity(i4);
                        break;
                    /*应急管理*/
                    case 5:
                        Intent i5 = new Intent(MapActivity.this, DataActivity.class);
                        i5.putExtra("name",menuTitles[5]);
                        startActivity(i5);
                        break;
                    /*国别风险*/
                    case 6:
                        Intent i6 =  new Intent(MapActivity.this, DataActivity.class);
                        i6.putExtra("name",menuTitles[6]);
                        startActivity(i6);
                        break;
                    /*反恐防范*/
                    case 7:
                        Intent i7 =  new Intent(MapActivity.this, DataActivity.class);
                        i7.putExtra("name",menuTitles[7]);
                        startActivity(i7);
                        break;
                    default:
                        break;

                }
            }
        });
    }


    /**
     * Builds eight entries. The three arrays must keep the same length and order, because they are
     * passed together to createIconStrList and the click switch uses the same positions.
     */
    private void initMenuData(){
        menuTitles = new String[]{getString(R.string.Overseas_Security_OneHelp),
                getString(R.string.Overseas_Security_EmployeeOrientation),
                getString(R.string.Overseas_Security_IncidentReported),
                getString(R.string.Overseas_Security_ManagementRequirements),
                getString(R.string.Overseas_Security_RiskEarlyWarning),
                getString(R.string.Overseas_Security_ContingencyManagement),
                getString(R.string.Overseas_Security_NationalRisk),
                getString(R.string.Overseas_Security_TerrorismPrevention)
        };

        menuIcons = new int[]{
                R.drawable.apps_rlr,
                R.drawable.apps_sssj,
                R.drawable.ranliaoguanli,
                R.drawable.anquanshengchan,
                R.drawable.wuziguanli,
                R.drawable.guanlijiashicang,
                R.drawable.leave_cx,
                R.drawable.leave_cx
        };

        menuTypes = new int[]{
                0, 0, 1, 1, 0, 0, 0, 0
        };
        menuItems = ViewDataCreateUtil.createIconStrList(menuIcons, menuTitles, menuTypes);
    }


    private void initViews() {
        listView = (ListView) findViewById(R.id.apply_analyze_list);
    }

    //用户点击确定,上传一条当前位置消息; 用户点击取消, 不上传
    private void showLocationDialog(Location location) {
        // The message shows the argument's latitude and longitude. Entry 0 passes the location
        // field itself, so this matches what uploadLocation sends.
        new AlertDialog.Builder(this).setTitle("是否发送位置给服务器?").setMessage("您当前的位置是:\n纬度为: " + location.getLatitude()
                + "\n经度为: " + location.getLongitude())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        uploadLocation();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }


    private void uploadLocation() {
        // A new Row is made for each upload, keyed in rowid1 by a fresh ten-digit code.
        row = new Row();
        row.setValue("rowid1", generateRandomCode());
        //用户表的信息
        String dep = "";
        String mobilePhone = "";
        // Department and phone stay empty strings when no user row is loaded.
        if (MyApplication.myRow != null) {
            dep = MyApplication.myRow.getValue("dep");
            mobilePhone = MyApplication.myRow.getValue("phone");
        }
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        // Timestamp in yyyy-MM-dd HH:mm:ss form in the device's default time zone, stored as
        // rowCreatTime.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println(simpleDateFormat.format(date));
        row.setValue("department", dep);
        row.setValue("senderName", MyApplication.userName);
        row.setValue("latitude", location.getLatitude() + "");
        row.setValue("longitude", location.getLongitude() + "");
        // recs holds three fixed device addresses joined by Separator.listSeparator.
        row.setValue("recs", "FF-12-28-F0-66-AC" + Separator.listSeparator + "FF-12-1E-F1-ED-E0" + Separator.listSeparator + "FF-12-2E-12-34-37");
        row.setValue("phone", mobilePhone);
        row.setValue("rowCreatMac", MyApplication.macAddress);
        row.setValue("rowCreatTime", simpleDateFormat.format(date));
        // Adds the row, saves, then reloads so the in-memory table matches what was saved.
        table.addRow(row);
        table.save();
        table.load();
        // The same row is sent twice, tagged first InfoType.updateById and then InfoType.DataObj,
        // both under OVERSEA/oversea to one fixed address.
        DataTool.sendRowPublic(InfoType.updateById, "OVERSEA", "oversea", row, "FF-11-11-11-11-11");
        DataTool.sendRowPublic(InfoType.DataObj, "OVERSEA", "oversea", row, "FF-11-11-11-11-11");
    }

    //生成随机码
    protected String generateRandomCode() {
        // Draws digits 0 to 9 and skips repeats until all ten distinct digits are collected. The
        // result is always a ten-character ordering of the digits, such as 3917024586; how many
        // draws this takes is random.
        List<Integer> codeList = new ArrayList<Integer>();
        String randomCode = "";
        Random random = new Random();
        while (codeList.size() < 10) {
            int code = random.nextInt(10);
            if (!codeList.contains(code)) {
                codeList.add(code);
                randomCode = randomCode + code;
            }
        }
        return randomCode;
    }

    Handler handler = new Handler();
    /**
     * Reposts itself every 120000 ms; started in onCreate and removed in onDestroy.
     */
    Runnable refreshRunnable = new Runnable() {
        public void run() {
            handler.postDelayed(this, 120000); //每2分钟重复一次
        }
    };

    @Override
    protected void onDestroy() {
        // Both the repost loop and the location updates must be cancelled here, or they keep
        // running after the screen closes.
        handler.removeCallbacks(refreshRunnable);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    /**
     * 判断GPS是否开启
     *
     * @return GPS是否开启
     */
    private boolean isGpsEnabled() {
        boolean isOpen = true;

        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        // true limits the list to enabled providers, so this checks whether GPS is switched on,
        // not whether it has a fix.
        List<String> accessibleProviders = locationManager.getProviders(true);
        if (accessibleProviders.contains(LocationManager.GPS_PROVIDER)) {
            isOpen = true;
        } else {
            isOpen = false;

        }
        return isOpen;
    }

}
