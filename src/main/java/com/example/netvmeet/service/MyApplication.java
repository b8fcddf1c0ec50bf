/*
 * Starts the process-wide application state for a messaging and office client and keeps it in
 * public static fields that the rest of the app reads. onCreate starts several SDKs, then stops
 * early if any of the environment checks fires. Otherwise it calls initPrefs, then initAppDirs,
 * then the account-dependent loaders, in that order: initPrefs reads the stored MAC account key,
 * the device id and the shared SocketObj, and initAppDirs turns that MAC into per-account paths,
 * preferences and Set/Tbl stores. Most account steps return early while the MAC is empty or equals
 * DataConst.DEFAULT_MAC, so on a fresh install only global setup runs. refreshAllData repeats the
 * account chain after macAddress has been changed elsewhere.
 */
package com.example.netvmeet.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Proxy;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.example.netvmeet.NewTreeActivity.HrObj;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DataConst;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.SystemHepler;
import com.tencent.bugly.Bugly;
import com.tencent.smtt.sdk.QbSdk;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;
import com.dravevo.core.manager.XCloudSDKManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MyApplication extends MultiDexApplication {
    /**
     * Data-store handles for each feature area, all created by initDataSets. They stay null until
     * initAppDirs gets past both MAC checks, so code reading them must not run before an account
     * MAC is stored.
     */
    public static Set msgSet;
    public static Set baseSet;
    public static Set plistSet;
    public static Set bizSet;
    public static Set orderSet;
    public static Set scmSet;
    public static Set chartSet;
    public static Set newsSet;
    public static Set canteenSet;
    public static Set  configSet;//配置
    public static Set  orderCarSet;//用车
    public static Set  overseaSet;//海外人员
    public static Set orderCarASet;//用车
    public static Set appraiseSet;//调查
    public static Set docSet;//文档
    public static Set meetingSet;
    public static Set groupSet;//工作组
    public static Set noticeSet;//公司公告
    public static Set scheduleSet;//日程
    public static Set hrSet;//工资
    public static Set reimburseSet;
    public static Set attachmentSet;
    public static Set hanaSet;
    public static Set docMeSet;//文档
    public static Set regSet;
    public static Set oaSet;
    public static Set oaSet1;
    public static Set oaSet2;
    public static Set oaSet3;
    public static Set oaSet4;
    public static Set oaSet5;
    public static Set erpSet;
    public static Set fawuSet;
    public static Set appConfigSet;
    public static Set oaActionSet;
    public static Set oaAction1Set;
    public static Set oaZbSet;
    public static Set oaLsSet;


    public int clickCount=0;
    public static String strReceiveMac;
    public static HashMap<String ,HrObj> hrObjMap = new HashMap<>();
    public static HashMap<String ,List<String>> groupListMap = new HashMap<>();
    public static HashMap<String ,List<String>> memberListMap = new HashMap<>();

    /**
     * Account fields filled by the setComCode/setUnitCode/... setters from the user's own Row.
     * Each setter resets its field to "" when given a null row.
     */
    public static  String comCode = "";//机构代码
    public static  String unitCode = "";//最小机构代码
    public static  String attachmentCode = "";//附件包号码
    public static  String userName = "";//姓名
    public static  String employeeNo = "";//员工号
    public static  String macAddress = "";//mac地址
    public static  String userUrl = "";//用户对应的统一通信的url
    public static  String userUrl1 = "";
    public static  String userHost = "";//用户对应的统一通信的主机
    public static  String webServiceUrl = "";
    /**
     * Captured once when the class loads, so it reflects the running device's API level for the
     * life of the process.
     */
    public static  int sdkVersion = Build.VERSION.SDK_INT;

    public static  String appName = "iHN";
    public static  String strNowPassword = "";
    public static  String strOaType = "";
    public static  String strInputMac = "";
    public static  String strZhonJi = "";
    public static  String ipPort = "";


    public  static HashMap<String,String> stringCacheMapMain = new HashMap<>();

    public  static HashMap<String,String> stringCacheMapSub = new HashMap<>();

    public  static HashMap<String,String> stringCacheMapExtra = new HashMap<>();

    public  static HashMap<String,String> paramsMap = new HashMap<>();
    public  static HashMap<String,String> nameMap = new HashMap<>();
    public  static HashMap<String,String> titleMap = new HashMap<>();
    public  static HashMap<String,String> statusMap = new HashMap<>();
    public  static HashMap<String,String> readMap = new HashMap<>();
    public  static HashMap<String,String> urlMap = new HashMap<>();
    public  static HashMap<String,String> codeMap = new HashMap<>();
    public  static HashMap<String,String> passwordMap = new HashMap<>();
    public  static HashMap<String,byte[]> avatarCache = new HashMap<>();
    public  static HashMap<String,byte[]> thumbCache = new HashMap<>();
    public  static HashMap<String,byte[]> iconCache = new HashMap<>();
    public  static HashMap<String,byte[]> photoCache = new HashMap<>();
    public  static HashMap<String,byte[]> logoCache = new HashMap<>();
    public  static HashMap<String,byte[]> pictureCache = new HashMap<>();
    public  static HashMap<String,byte[]> previewCache = new HashMap<>();
    public  static HashMap<String,byte[]> attachmentCache = new HashMap<>();
    public  static HashMap<String,byte[]> fileCache = new HashMap<>();
    public  static HashMap<String,String> extraMap = new HashMap<>();
    public  static HashSet<String> readIds = new HashSet<>();
    public  static HashMap<String,Row> rowMap = new HashMap<>();


    public static   boolean bigClickFlag;
    public static   boolean isLoseActivityError;


    public static   boolean updateFlag;
    /**
     * Defaults that hold only until loadPreferences overwrites them from the account's
     * preferences. The password and gesture defaults repeat the fallbacks loadPreferences passes
     * to getString.
     */
    public  static boolean havePassword = true;
    public static   boolean disturbFlag;
    public static   boolean flagRestart;
    public static   boolean languageCn = true;
    public static   boolean flagOaInitialize = true;
    public static   boolean notifyEnable = true;
    public static   boolean flagOa = true;
    public static   boolean soundEnable = true;
    public static   boolean vibratorEnable = true;
    public static   boolean waterMarkEnable;
    public static   boolean isShowChangCe;
    public static   boolean isCheckReg;
    public static   boolean wifiClosedByUser;
    public static   boolean wifiToggled;
    public static   boolean hotspotOpened;
    public static   boolean launchInitialized;
    public static   boolean bigChatFontSize ;
    public static   boolean oaLoggedIn;//OA登录成功
    public static   boolean treeLoaded;//treelist已加载
    public static   boolean initialized;//通知打开欢迎页
    public static   boolean flagAm;//OA附件缓存
    public static   boolean flagAn;//邮件附件缓存
    public static   boolean debugFlag;
    public static   int selectedIndex;//主页当前页
    public static   String emailSessionId;

    public static String pwd = "2016";
    public static String gesture = "1,2,3,5,7,8,9";
    public static String spPwd = "";
    public static String disturbMacs = "";

    public static   List<Row> rowList = new ArrayList<>();
    public static  int flagBaoXiaoNamesIndex=-1;


    /**
     * Built fresh in initPrefs with the device id and application context; initAppDirs adds the
     * MAC. Every request in this class takes host and port from it, and it stays null if onCreate
     * returns early.
     */
    public static   SocketObj socketObj;
    public static String deviceId;
    public static  Row myRow;//个人row的信息
    /**
     * Last row delivered to requestData's callback. It is null until that callback has run.
     */
    public static   Row getRow;
    public static  String domainSuffix = "vendor.example";
    public static   Context appContext ;

    /**
     * Registry used by registerActivity and finishActivity. It keeps a strong reference to each
     * registered Activity until finishActivity removes it.
     */
    private static Map<String, Activity> activityMap = new HashMap<>();

    /**
     * Per-account preferences, opened in initAppDirs under a name ending in the MAC. Null until an
     * account MAC is in use, which is why every reader repeats the MAC guards.
     */
    public static SharedPreferences mainPref;
    public static SharedPreferences.Editor mainPrefEditor;

    /**
     * Preferences shared by all accounts. They hold myMac, deviceId, oaFlag and the persisted user
     * URLs, so these survive account switches and restarts.
     */
    public static SharedPreferences globalPref;
    public static SharedPreferences.Editor globalPrefEditor;
    public static String macText = "FF-11-11-11-11-11";
    public static String macDefault = "54-18-81-88-45-20";
    public static String strSampleServer = Tool.host("203.0.113.10") + ":30004";//测试的规范的服务器地址


    /**
     * Display size in pixels, written by initScreenSize during onCreate.
     */
    public static int metricsWidth;//屏幕宽度
    public static int metricsHeight;//屏幕高度
    public static Vibrator vibrator;
    public static String ringTonePath;

    /**
     * Set once in initPrefs from ConstantUtil when still empty; it is the folder part of
     * userDataDir and filePathApp.
     */
    public static String rootFolderName;
    public static String externalAppPath;
    public static String userDataDir;
    public static String filePathApp;//app文件夹地址
    public static String logoPathFoot;
    public static String logoPathHead;
    public static String defaultServer = Tool.host("10.1.129.66") + ":50000";//服务器地址
    public static String serverHost = Tool.host("server.example");//服务器地址
    public static String serverIpA = Tool.host("10.60.250.28");//服务器地址
    public static String serverIpB = Tool.host("10.74.3.41");//服务器地址
    public static String serverIpC = Tool.host("10.60.250.24");//服务器地址
    public static String serverIpPort = Tool.host("10.1.129.66") + ":50000";//服务器地址
    /**
     * Loaded from the "lastRecive" key with a null default, so callers must handle null.
     */
    public static String lastReceive;

    @Override
    public void onCreate() {
        // Installs the secondary dex files before any other call, so classes stored there can be
        // resolved by the SDK setup below.
        MultiDex.install(this);
        super.onCreate();

        XCloudSDKManager.getInstance().init(this);

        // 腾讯Bugly异常捕捉
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The X5 web core setup only logs its two callbacks. Neither result gates anything later
        // in onCreate.
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {  //x5内核初始化接口
            @Override
            public void onCoreInitFinished() {
                Log.d("ContentValues", "onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                // true表示x5内核加载成功，否则使用系统内核
                Log.e("ContentValues", "onViewInitFinished" + arg0);
            }
        });

        // If any check reports rooted, debugged, proxied, emulated or hooked, onCreate stops here.
        // The service is not started, socketObj and appContext stay null, and every static keeps
        // its declared default.
        if (ConstantUtil.isRooted() ||ConstantUtil.isDebugged(this)|| isProxyEnabled(this)||ConstantUtil.isEmulator()||ConstantUtil.isHooked()){
            return;
        }

        //外部服务
        startService(new Intent(getApplicationContext(), MyServiceZHY.class));

        // Must run before anything below, because it sets appContext, macAddress, deviceId and
        // socketObj, which the later steps dereference.
        initPrefs();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        // Runs after initPrefs because it reads macAddress and appContext.
        initBadge();

        // Creates paths, mainPref and the data Sets. loadPreferences and copyChartFiles depend on
        // mainPref and userDataDir being set here first.
        initAppDirs();

        // Builds the query as set name, table name, then a key and value joined by
        // Separator.keyValue, with parts split by Separator.section. The matching row arrives
        // later in getRow.
        String strRowA = "PSET" + Separator.section + "plist" + Separator.section + "rowid1" + Separator.keyValue + "Hr14";
        // Unlike the neighbouring loaders this request has no MAC guard, so it is sent even before
        // an account is stored.
        requestData(InfoType.SearchRowsLike, strRowA, PathType.pub, socketObj.getHost(), socketObj.getPort());
        loadCanteenData();
        initScreenSize();
        loadPreferences(); //初始化设置
        // Loads the user's own Row, which fills userName, comCode and the URL fields through the
        // setters.
        refreshUserSession();
        copyChartFiles();
        // Registers a lifecycle listener so the socket reconnects when the app returns to the
        // foreground.
        ForegroundCallbacks.init(this);
        ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                // No reconnect without an account: an empty MAC or the all-F MAC string ends the
                // callback.
                if (TextUtils.isEmpty(macAddress)) return;
                if ("FF-FF-FF-FF-FF-FF".equals(macAddress)) return;
                // Reconnects only while ForegroundCallbacks reports not-in-background and a device
                // id exists; SocketUtil.connect reuses the shared socketObj.
                if (!ForegroundCallbacks.background && !deviceId.equals("") && deviceId != null) {
                    SocketUtil.connect(socketObj);
                }
            }

            @Override
            public void onBecameBackground() {

            }
        });

        // launchInitialized is static, so this runs once per process. It forces flagOa to true
        // even if initPrefs read false from "oaFlag". For example, stored oaFlag=false becomes
        // true at the first launch in each process.
        if(!launchInitialized){
            launchInitialized=true;  flagOa = true;
        }

    }


    /**
     * Returns if no MAC is stored. For the default MAC it still sets the MAC on socketObj, then
     * stops before any paths, preferences or Sets are created.
     */
    private static void initAppDirs() {
        if (TextUtils.isEmpty(macAddress)) return;
        socketObj.setMac(macAddress);
        if (MyApplication.macAddress.equals(DataConst.DEFAULT_MAC)) return;
        // APP帐号目录
        String strSdCardMain = Environment.getExternalStorageDirectory().getAbsolutePath();
        // With MAC "M", this gives "<external storage>/mobile.example/M/". It is a separate
        // location from userDataDir.
        MyApplication.externalAppPath = strSdCardMain + "/mobile.example/" + MyApplication.macAddress + "/";


        // With rootFolderName "R" and MAC "M", userDataDir is "data/data/R/M/". Every Set, chart
        // file and ringtone path below is built on it.
        MyApplication.userDataDir = "data/data/" + MyApplication.rootFolderName + "/" + MyApplication.macAddress + "/";
        MyApplication.filePathApp = "data/data/" + MyApplication.rootFolderName + "/";
        // 账户配置文件
        mainPref = appContext.getSharedPreferences("com.fentara.smartwork2_0" + MyApplication.macAddress, MODE_PRIVATE);
        mainPrefEditor = mainPref.edit();
        // 铃声设置
        File ringTone = new File(userDataDir  + "default");
        if (!ringTone.exists()) FileTool.copyAsset(appContext, "default", ringTone.getAbsolutePath(), null);
        ringTonePath = mainPref.getString("appRingtone", ringTone.getAbsolutePath());
        // 程序logo上下
        logoPathHead = userDataDir + "apps/logo_h.png";
        logoPathFoot = userDataDir + "apps/logo_f.png";
        File fileA = new File(logoPathFoot);
        if (fileA.exists()) fileA.delete();
        File fileB = new File(logoPathHead);
        if (fileB.exists()) fileB.delete();
        // Called last so each Set is created under the userDataDir just computed.
        initDataSets();
    }

    //加载自己的row实体
    private static void loadMyRow() {
        // Opens the same per-account preferences file as mainPref, by the same name. "rowMe"
        // caches the user's own row as text.
        final SharedPreferences pref = appContext.getSharedPreferences("com.fentara.smartwork2_0" + MyApplication.macAddress, MODE_PRIVATE);
        String row = pref.getString("rowMe", "");
        // With no cached row, the row is fetched by MAC through the socket and the setters run in
        // the callback. Once a row is cached, no request is made here.
        if (row.equals("")) {
            String str = "H14" + Separator.section + "h14";
            SocketUtil.requestData(new GetDataInfo(str, InfoType.GetRowByMac, PathType.pub,
                    socketObj.getHost(), socketObj.getPort(), socketObj, new RowCallback() {
                @Override
                public void onResult(Row row) {
                    // A null result leaves myRow and every account field unchanged.
                    if (row == null)
                        return;
                    myRow = row;
                    // Stores row.toString(), which the else branch later turns back into a Row
                    // with new Row(row) on the next start.
                    pref.edit().putString("rowMe", myRow.toString()).commit();

                    // myRow is assigned before this call on both paths. That order matters because
                    // setUserName reads unitCode from myRow, not from its argument.
                    setUserName(myRow);
                    setEmployeeNo(myRow);
                    setComCode(myRow);
                    setUnitCode(myRow);
                    setAttachmentCode(myRow);
                    setUserUrl(myRow);
                    setWebServiceUrl(myRow);
                    setUserUrl1(myRow);
                }
            }));
        } else {
            // Cached path: the row is rebuilt synchronously from the stored text, so the account
            // fields are ready before onCreate continues.
            myRow = new Row(row);

            setUserName(myRow);
            setEmployeeNo(myRow);
            setComCode(myRow);
            setUnitCode(myRow);
            setAttachmentCode(myRow);
            setUserUrl(myRow);
            setWebServiceUrl(myRow);
            setUserUrl1(myRow);
        }


    }

    public static void setComCode(Row row) {
        if (row != null) {
            MyApplication.comCode = row.getValue("comCode");
        }else {
            MyApplication.comCode = "";
        }

    }

    public static void setWebServiceUrl(Row row) {
        if (row != null) {
            MyApplication.webServiceUrl = "http://"+row.getValue("ws")+"/WebOfficeFrame/MoaWebMobileTodo.nsf/initTodo";
            globalPrefEditor.putString("myUserWebServie",MyApplication.webServiceUrl);
            globalPrefEditor.commit();
            Log.e("myUserWebServie",MyApplication.webServiceUrl);
        }else {
            MyApplication.webServiceUrl = "";
        }

    }

    public static void setAttachmentCode(Row row) {
        if (row != null) {
            MyApplication.attachmentCode = row.getValue("fjbs");
        }else {
            MyApplication.attachmentCode = "";
        }

    }

    public static void setUserUrl(Row row) {
        if (row != null) {
            MyApplication.userHost = row.getValue("url");
            MyApplication.userUrl = "http://" + MyApplication.userHost + ":9000/emobileservices.do";
            globalPrefEditor.putString("myUserUrl",MyApplication.userUrl);
            globalPrefEditor.commit();
        }  else {
            MyApplication.userHost = "";
            MyApplication.userUrl = "";
        }

    }

    /**
     * Keeps the raw "url" value unchanged and saves it as "myUserUrl1". As with setUserUrl, a null
     * row clears the field but not the saved preference.
     */
    public static void setUserUrl1(Row row) {
        if (row != null) {
            MyApplication.userUrl1 = row.getValue("url");
            globalPrefEditor.putString("myUserUrl1",MyApplication.userUrl1);
            globalPrefEditor.commit();
        }  else {
            MyApplication.userUrl1 = "";
        }

    }

    public static void setUnitCode(Row row) {
        if (row != null) {
            MyApplication.unitCode = row.getValue("unitCode");
        }  else {
            MyApplication.unitCode = "";
        }
    }


    private void initPrefs() {
        // Only fills rootFolderName when empty, so a value set earlier in the process is kept.
        if (TextUtils.isEmpty(MyApplication.rootFolderName))
            MyApplication.rootFolderName = ConstantUtil.getRootFolderName();//目录
        appContext = getApplicationContext();
        // 默认配置文件
        globalPref = getSharedPreferences("com.fentara.smartwork2_0", MODE_PRIVATE);
        globalPrefEditor = globalPref.edit();
        // With no stored MAC this yields DataConst.DEFAULT_MAC, so a first launch skips every
        // account-dependent step.
        macAddress = globalPref.getString("myMac", DataConst.DEFAULT_MAC);
        flagOa = globalPref.getBoolean("oaFlag", true);
        deviceId = globalPref.getString("deviceId", "");
        MyApplication.userUrl = globalPref.getString("myUserUrl","");
        MyApplication.userUrl1 = globalPref.getString("myUserUrl1","");

        // The device id is generated only once, then stored and read back, so later launches reuse
        // the same id.
        if (TextUtils.isEmpty(deviceId)) {
            globalPrefEditor.putString("deviceId", SystemHepler.getDeviceId(getApplicationContext()));
            globalPrefEditor.commit();
            deviceId = globalPref.getString("deviceId", "");
        }

        // A new SocketObj replaces any earlier one on each call. It gets the MAC later, in
        // initAppDirs.
        socketObj = new SocketObj();

        socketObj.setDeviceId(deviceId);
        socketObj.setContext(appContext);
    }

    //获取屏幕宽和高
    private void initScreenSize() {
        // Reads the default display size into metricsWidth and metricsHeight, and caches the
        // Vibrator service for app-wide use.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point metrics = new Point();
        wm.getDefaultDisplay().getSize(metrics);
        MyApplication.metricsWidth = metrics.x;
        MyApplication.metricsHeight = metrics.y;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * Guarded like the other account steps. It starts the helper intent service, loads the user's
     * row, then syncs groups with the false flag.
     */
    public static void refreshUserSession() {
        if (TextUtils.isEmpty(macAddress)) return;
        if (DataConst.DEFAULT_MAC.equals(macAddress)) return;
        MyAppHepler.startIntentService();
        loadMyRow();
        MyAppHepler.syncGroups(false);
    }

    /**
     * mcNo and userNo are passed as host and port when called from onCreate. The callback
     * overwrites getRow with whatever row comes back, null included.
     */
    private void requestData(InfoType infoType, String content, PathType pathType,
                             String mcNo, int userNo) {
        GetDataInfo getDataInfo = new GetDataInfo(content, infoType,
                pathType, mcNo, userNo, socketObj, new RowCallback() {
            @Override
            public void onResult(Row row) {
                MyApplication.getRow = row;
            }
        });
        SocketUtil.requestData(getDataInfo);
    }


    /**
     * Re-runs the account chain after an account change. It does not reread myMac, so the caller
     * must have set macAddress first. Deleting the epuserlist, plist and treelist row files drops
     * the cached copies of those tables.
     */
    public static void refreshAllData() {
        initAppDirs();
        File epFileA =   new File(DataTool.getRowFilePath("BASE", "epuserlist"));
        FileTool.deleteRecursive(epFileA);
        File epFileB = new File(DataTool.getRowFilePath("PSET", "plist"));
        FileTool.deleteRecursive(epFileB);
        File epFileC = new File(DataTool.getRowFilePath("BASE", "treelist"));
        FileTool.deleteRecursive(epFileC);
        refreshUserSession();
        loadPreferences();
        copyChartFiles();
    }

    /**
     * Reads per-account settings from mainPref. Several keys differ from the field names
     * ("diturbEnable", "unditurbMacs", "lastRecive", "OAhuancun", "Emailhuancun"), and any writer
     * must use these exact keys.
     */
    private static void loadPreferences() {//读取账户目录下的设定
        if (TextUtils.isEmpty(macAddress)) return;
        if (DataConst.DEFAULT_MAC.equals(macAddress)) return;
        MyApplication.updateFlag = mainPref.getBoolean("update", false);
        MyApplication.pwd = mainPref.getString("password", "2016");
        MyApplication.gesture = mainPref.getString("gesture", "1,2,3,5,7,8,9");
        MyApplication.spPwd = mainPref.getString("sppwd", "");
        MyApplication.havePassword = mainPref.getBoolean("have_password", true);
        MyApplication.lastReceive = mainPref.getString("lastRecive", null);
        MyApplication.disturbFlag = mainPref.getBoolean("diturbEnable", false);
        MyApplication.soundEnable = mainPref.getBoolean("soundEnable", true);
        MyApplication.vibratorEnable = mainPref.getBoolean("vibratorEnable", true);
        MyApplication.languageCn = mainPref.getBoolean("language_cn", true);
        MyApplication.bigChatFontSize = mainPref.getBoolean("bigChatFontSize", false);
        MyApplication.disturbMacs = mainPref.getString("unditurbMacs", "");
        MyApplication.isShowChangCe = mainPref.getBoolean("isShowChangCe", false);

        MyApplication.waterMarkEnable = mainPref.getBoolean("isWaterMark", false);
        MyApplication.isCheckReg = mainPref.getBoolean("isCheckReg", false);
        MyApplication.flagAm = mainPref.getBoolean("OAhuancun", false);
        MyApplication.flagAn = mainPref.getBoolean("Emailhuancun", false);
        // Applied last, so resources switch to the language just loaded into languageCn.
        ConstantUtil.setLanguage(appContext.getResources(), languageCn);
    }

    /**
     * Copies five bundled chart files into the CHARTSET row folder on each call. Their names match
     * the chart tables that initDataSets registers.
     */
    private static void copyChartFiles() {
        if (TextUtils.isEmpty(macAddress)) return;
        if (DataConst.DEFAULT_MAC.equals(macAddress)) return;
        FileTool.copyAsset(appContext, "chart_daily.txt", userDataDir + "Data/rows/CHARTSET/chart_daily.txt", null);
        FileTool.copyAsset(appContext, "tblktime.txt", userDataDir + "Data/rows/CHARTSET/tblktime.txt", null);
        FileTool.copyAsset(appContext, "tblmtime.txt", userDataDir + "Data/rows/CHARTSET/tblmtime.txt", null);
        FileTool.copyAsset(appContext, "PowerPlant.txt", userDataDir + "Data/rows/CHARTSET/PowerPlant.txt", null);
        FileTool.copyAsset(appContext, "guohe.txt", userDataDir + "Data/rows/CHARTSET/guohe.txt", null);
    }

    /**
     * Fetches four CANTEEN tables from the unit path. The same table names are registered in
     * canteenSet by initDataSets.
     */
    private void loadCanteenData() {
        if (TextUtils.isEmpty(macAddress)) return;
        if (DataConst.DEFAULT_MAC.equals(macAddress)) return;
        DataTool.downloadRowFile("foodlist", "CANTEEN", PathType.unit, false);
        DataTool.downloadRowFile("canteenmenu", "CANTEEN", PathType.unit, false);
        DataTool.downloadRowFile("goodslist", "CANTEEN", PathType.unit, false);
        DataTool.downloadRowFile("selectiondetails", "CANTEEN", PathType.unit, false);



    }



    /**
     * Each Set is named by a folder key under userDataDir, and addTable registers an empty Tbl by
     * name in it. The same table name, such as oalist or oapwdlist, appears in several Sets, and
     * each addTable call creates a separate Tbl object.
     */
    private static void initDataSets() {//创建一个Set文件夹（各个功能中心）
        msgSet = new Set("MSGSET", userDataDir);
        baseSet = new Set("BASE", userDataDir);
        plistSet = new Set("PSET", userDataDir);
        bizSet = new Set("BIZSET", userDataDir);
        scmSet = new Set("SCMSET", userDataDir);
        orderSet = new Set("ORDERSET", userDataDir);
        chartSet = new Set("CHARTSET", userDataDir);
        newsSet = new Set("NEWSSET", userDataDir);
        canteenSet = new Set("CANTEEN", userDataDir);
        configSet = new Set("CONFIG", userDataDir);
        orderCarSet = new Set("ORDERCAR", userDataDir);
        orderCarASet = new Set("ORDERCARA", userDataDir);
        overseaSet = new Set("OVERSEA", userDataDir);
        appraiseSet = new Set("APPRAISESET", userDataDir);
        docSet = new Set("DOCSET", userDataDir);
        meetingSet = new Set("MEETINGSET", userDataDir);
        groupSet = new Set("GROUPSET", userDataDir);
        noticeSet = new Set("NOTICESET", userDataDir);
        scheduleSet = new Set("SCHSET", userDataDir);
        hrSet = new Set("HR", userDataDir);
        reimburseSet = new Set("BAOXIAONEW",userDataDir);
        attachmentSet = new Set("FUJIAN",userDataDir);
        hanaSet = new Set("HANA",userDataDir);
        docMeSet = new Set("DOCME",userDataDir);
        regSet = new Set("REGSET",userDataDir);
        oaSet = new Set("OASET",userDataDir);
        oaSet1 = new Set("OASET1",userDataDir);
        oaSet2 = new Set("OASET2",userDataDir);
        oaZbSet=new Set("OASETZB",userDataDir);
        oaSet3 = new Set("OASET3",userDataDir);
        oaSet4=new Set("OASET4",userDataDir);
        oaSet5=new Set("OASET5",userDataDir);
        oaLsSet =new Set( "OASETLS",userDataDir);
        erpSet = new Set("ERPSET",userDataDir);
        fawuSet = new Set("FAWUSET",userDataDir);
        oaActionSet = new Set("OAACTION",userDataDir);
        oaAction1Set = new Set("OAACTION1",userDataDir);
        appConfigSet = new Set("CONFIGSET",userDataDir);//程序配置列表

        addTable(msgSet, "msglist");
        addTable(msgSet, "recentlist");
        addTable(msgSet, "collectList");
        addTable(msgSet, "collectList");

        addTable(baseSet, "userlist"); // 用户基本信息表
        addTable(baseSet, "grouplist"); // 组织列表
        addTable(baseSet, "epuserlist");
        addTable(baseSet, "myeplist");
        addTable(baseSet, "version"); // 客户端版本表
        addTable(plistSet, "plist");

        addTable(bizSet, "docflow"); // 文件收发
        addTable(bizSet, "daiban");
        addTable(bizSet, "vote");
        addTable(bizSet, "oalist");
        addTable(bizSet, "oalist1");
        addTable(bizSet, "erp" );
        addTable(scmSet, "thingslist");

        addTable(scmSet, "outtbl");


        addTable(chartSet, "chart_capacity");

        addTable(chartSet, "chart_daily");
        addTable(chartSet, "tblmtime");
        addTable(chartSet, "tblktime");

        addTable(chartSet, "PowerPlant");
        addTable(chartSet, "guohe");

        addTable(newsSet, "news");

        addTable(newsSet, "newsgroup");



        addTable(orderSet, "maintainList");
        addTable(orderSet, "wuye");
        addTable(canteenSet, "foodlist");
        addTable(canteenSet, "goodslist");
        addTable(canteenSet, "canteenmenu");
        addTable(canteenSet, "canteenorder");
        addTable(canteenSet, "myCanteenorder");
        addTable(canteenSet, "goodsorder");
        addTable(canteenSet, "myGoodsorder");
        addTable(canteenSet, "selectiondetails");
        addTable(canteenSet, "myselectiondetails");
        addTable(canteenSet, "reservateorder");


        addTable(configSet, "saveApprove");
        addTable(configSet, "saveApply");
        addTable(configSet, "saveLocalApp");
        addTable(orderCarSet, "order");
        addTable(orderCarSet, "car");
        addTable(orderCarSet, "driver");
        addTable(orderCarSet, "expatriateMe");
        addTable(orderCarSet, "carApprove");
        addTable(orderCarSet, "hotword");//关键词库

        addTable(overseaSet, "oversea");
        addTable(orderCarASet, "ordera");
        addTable(orderCarASet, "cara");
        addTable(orderCarASet, "drivera");
        addTable(orderCarASet, "expatriateMea");
        addTable(orderCarASet, "carApprovea");
        addTable(orderCarASet, "hotworda");
        addTable(appraiseSet, "appraiselist");
        addTable(docSet, "docshared");
        addTable(docSet, "mydocdownload");//已下载文档
        addTable(docSet, "otherdocdownload");//已下载文档
        // Must stay after the docSet tables are added, because fixDownloadStates looks up
        // mydocdownload and otherdocdownload in docSet.
        fixDownloadStates();


        addTable(meetingSet, "meetinglist");
        addTable(meetingSet, "meetinglistnew");
        addTable(groupSet, "groups");
        addTable(noticeSet, "noticelist");
        addTable(noticeSet, "noticelistnew");
        addTable(scheduleSet, "schlist");
        addTable(hrSet, "salaryinfor");
        addTable(hrSet, "salaryitem");
        addTable(reimburseSet, "baoxiaodetail");
        addTable(attachmentSet, "fujian");
        addTable(attachmentSet, "emailfujian");
        addTable(reimburseSet, "reimbursedetails");
        addTable(hanaSet, "rfd");
        addTable(hanaSet, "rfd_yx");
        addTable(hanaSet, "rlr");
        addTable(hanaSet, "rcm");
        addTable(hanaSet, "sssj");
        addTable(hanaSet, "yxzt");
        addTable(hanaSet, "rys");
        addTable(docMeSet, "wendang");
        addTable(oaSet1, "oalist");
        addTable(oaSet, "oalist");
        addTable(oaSet, "oalisttemp");
        addTable(oaSet1, "oalisttemp");
        addTable(oaSet, "oaaction");
        addTable(oaSet1, "oaaction");
        addTable(oaSet, "actiontreedep");
        addTable(oaSet1, "actiontreedep");
        addTable(oaSet, "oapwdlist");
        addTable(oaSet1, "oapwdlist");
        addTable(oaSet, "oamapping");
        addTable(oaSet1, "oamapping");
        addTable(oaSet, "getattach");
        addTable(oaSet1, "getattach");
        addTable(oaSet, "oasession");
        addTable(oaSet1, "oasession");
        addTable(oaSet2, "oalist");
        addTable(oaSet2, "oapwdlist");
        addTable(oaSet2, "oanewyijian");
        addTable(oaSet2, "oaaction");
        addTable(oaSet2, "url");

        addTable(oaZbSet, "oalist");
        addTable(oaZbSet, "oapwdlist");
        addTable(oaZbSet, "oanewyijian");
        addTable(oaZbSet, "oaaction");
        addTable(oaZbSet, "url");



        addTable(oaSet3, "oalist");
        addTable(oaSet3, "oapwdlist");
        addTable(oaSet3, "oanewyijian");
        addTable(oaSet3, "oaaction");
        addTable(oaSet3, "url");

        addTable(oaSet5, "oalist");
        addTable(oaSet5, "oapwdlist");
        addTable(oaSet5, "oanewyijian");
        addTable(oaSet5, "oaaction");
        addTable(oaSet5, "url");

        addTable(oaLsSet , "oalist");
        addTable(oaLsSet, "oapwdlist");
        addTable(oaLsSet, "oanewyijian");
        addTable(oaLsSet, "oaaction");
        addTable(oaLsSet, "url");

        addTable(erpSet, "erplist");
        addTable(erpSet, "oapwdlist");
        addTable(erpSet, "oanewyijian");
        addTable(erpSet, "erpaction");
        addTable(erpSet, "info");
        addTable(erpSet, "pross");
        addTable(erpSet, "url");
        addTable(erpSet, "getattach");

        addTable(fawuSet, "fawulist");
        addTable(fawuSet, "oapwdlist");
        addTable(fawuSet, "oanewyijian");
        addTable(fawuSet, "oaaction");
        addTable(fawuSet, "url");
        addTable(fawuSet, "getattach");
        addTable(fawuSet, "info");
        addTable(fawuSet, "pross");

        addTable(oaSet4, "oapwdlist");

        addTable(oaActionSet, "getbuttons");

        addTable(appConfigSet,"applist");


    }

    // 下载表中 downloadstate 为 "2" 的记录改回 "1" 并保存
    private static void fixDownloadStates() {
        // Loads the table from storage only when it has no rows in memory, then changes every
        // downloadstate "2" to "1" and saves. For example, states [1,2,0] become [1,1,0]. The same
        // steps repeat for otherdocdownload.
        Tbl tbl =  MyApplication.docSet.getTable("mydocdownload");
        if (tbl.rows.size() == 0) tbl.load();
        for (int i = 0; i < tbl.rows.size(); i++) {
            if (tbl.rows.get(i).getValue("downloadstate").equals("2"))
                tbl.rows.get(i).setValue("downloadstate", "1");
        }
        tbl.save();

        Tbl tbl1 =  MyApplication.docSet.getTable("otherdocdownload");
        if (tbl1.rows.size() == 0) tbl1.load();
        for (int i = 0; i < tbl1.rows.size(); i++) {
            if (tbl1.rows.get(i).getValue("downloadstate").equals("2"))
                tbl1.rows.get(i).setValue("downloadstate", "1");
        }
        tbl1.save();
    }

    /**
     * Registers a new, empty Tbl named str in s. Calling it twice with one name adds two Tbl
     * objects.
     */
    public static void addTable(Set s, String str) {
        s.addTbl(new Tbl(str));
    }

    //保存登录的用户名
    public static void setUserName(Row row) {
        if (row != null) {
            MyApplication.userName = row.getValue("name");
        }  else {
            MyApplication.userName = "";
        }

        // Reads unitCode from myRow rather than from the argument and saves it to mainPref. Both
        // myRow and mainPref must already be set when this is called.
        String strUnitcode = MyApplication.myRow.getValue("unitCode");
        SharedPreferences.Editor editor = mainPref.edit();
        editor.putString("unitCode",strUnitcode);
        editor.commit();
    }

    //保存登录的员工号
    public static void setEmployeeNo(Row row) {
        if (row != null) {
            // Reads the "No" column; a null row clears employeeNo to "".
            MyApplication.employeeNo = row.getValue("No");
        }  else {
            MyApplication.employeeNo = "";
        }

    }

    //桌面小红点
    public static void initBadge() {
        // Clears the launcher badge only when no account is stored, meaning an empty or all-F MAC.
        // Otherwise the badge is left as it is.
        if (TextUtils.isEmpty(macAddress) || "FF-FF-FF-FF-FF-FF".equals(macAddress)) {

            BadgeUtil.clearBadge(appContext);
        }
    }


    /**
     * A second registration under the same key replaces the earlier Activity reference.
     */
    public static void registerActivity(Activity act, String str) {
        activityMap.put(str, act);
    }

    // finish掉以该key登记的Activity
    public static void finishActivity(String strKeyA) {
        // Removes and finishes the Activity registered under the key. An unknown key does nothing.
        java.util.Set<String> setA = activityMap.keySet();
        if (setA.size() > 0) {
            for (String strKey : setA) {
                if (strKeyA.equals(strKey)) {
                    Activity act = activityMap.remove(strKey);
                    act.finish();
                    // The break ends the loop right after removing from the map it iterates, so
                    // the iteration never continues over a changed key set.
                    break;
                }
            }
        }
    }



    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    //判断是否设置了代理
    public boolean isProxyEnabled(Context context ) {
        String proxyAddress ="";
        int proxyPort = -1;
        // On API 14 and later the proxy comes from the http.proxyHost and http.proxyPort system
        // properties. A missing port counts as -1, and a non-numeric port makes parseInt throw.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            proxyAddress = System.getProperty( "http.proxyHost" );
            String portStr = System.getProperty( "http.proxyPort" );
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1" ));
        }else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        // A proxy counts as set only when a host is present and the port is not -1. For example,
        // host "h" with no port property returns false.
        return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1 );
    }
}
