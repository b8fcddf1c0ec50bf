/*
 * Keeps a JSON activity log and a per-day text log on external storage, and uploads the activity
 * log to a server. The logging calls (recordDynamicLog, writeLog, writeDailyLog) hand their work
 * to one single-thread executor, so file appends and the trim after an upload run one at a time,
 * in the order they were submitted. Entries in dynamic.log are JSON objects that carry the session
 * fields collected by init; if init has not run, those fields are simply absent. uploadDynamicLog
 * sends the whole file as a multipart request through a lazily built Retrofit service. On a
 * success status it cuts only the sent bytes from the front of the file, so entries appended
 * during the upload are kept.
 */
package com.dravevo.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.dravevo.core.common.Callback;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.model.ConfigInfo;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.net.ManagerService;
import com.dravevo.core.net.convert.JsonConverterFactory;
import com.dravevo.core.utils.SystemUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class LogManager {

    /**
     * Filled by init from the private preferences; until then they are empty strings and are sent
     * that way in uploads.
     */
    private static String companyId = "";
    private static String managerServer = "";
    private static String deviceUdid = "";
    /**
     * The writers reach this path through getLogDirectory and the upload reads it directly, so
     * both work on the same dynamic.log.
     */
    private static final String logDir = Environment.getExternalStorageDirectory().getPath() +
            File.separator + "com.ysp.xcloud" + File.separator + "log";
    /**
     * One worker thread runs every append and the post-upload trim in turn, so these file
     * operations never overlap with each other.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds the session fields that are merged into each dynamic entry and written as the header
     * line of each new daily file.
     */
    private Map<String, String> commonParams = new HashMap<>();
    /**
     * Held while uploadDynamicLog checks the file and builds the service, so two callers cannot
     * build managerService at the same moment; the asynchronous upload runs after the lock is
     * released.
     */
    public static final Object lock = new Object();

    private ManagerService managerService;

    /**
     * Holder idiom: the JVM creates the single instance the first time getInstance is called.
     */
    private static final class SingletonHolder {
        private static final LogManager instance = new LogManager();
    }

    private LogManager() {
    }

    public static LogManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * sessionID is the millisecond clock as text, so each init call starts a new session value for
     * all later entries.
     */
    public void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xCloud_config", Context.MODE_PRIVATE);
        companyId = sp.getString("authentication_company_id", "");
        managerServer = sp.getString("manager_server", "");
        deviceUdid = SystemUtils.getDevicesID(context);

        String sessionId = "" + System.currentTimeMillis();
        String deviceName = SystemUtils.getDevicesName();
        String version = SystemUtils.getVersionName(context);
        String platform = SystemUtils.getPlatform(context);
        String osVersion = SystemUtils.getSystemVersion();

        commonParams.put("sessionID", sessionId);
        commonParams.put("device", deviceName);
        commonParams.put("version", version);
        commonParams.put("platform", platform);
        commonParams.put("OSVersion", osVersion);
        commonParams.put("OS", "Android");
    }

    /**
     * The JSON is parsed on the worker thread; malformed input is printed and the entry is
     * dropped, and the caller is not told.
     */
    public void recordDynamicLog(final String json) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    writeDynamicLog(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends the merged object followed by a comma, so the file becomes a run of objects such as
     * {..},{..}, with no enclosing brackets. If storage is not mounted or the directory cannot be
     * created, the entry is skipped without any error.
     */
    private void writeDynamicLog(JSONObject jsonObject) throws JSONException {
        jsonObject = addCommonParams(jsonObject);
        String json = jsonObject.toString() + ",";
        String logDir = getLogDirectory();
        if (!TextUtils.isEmpty(logDir)) {
            File txtFile = new File(logDir, "dynamic.log");
            FileWriter writer = null;
            try {
                writer = new FileWriter(txtFile, true);//Writer会先把内容存在内部缓冲区
                writer.write(json);
                writer.flush();//把内容真正写入到磁盘上
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Mutates and returns the same object; because put replaces existing keys, a session field
     * overwrites an entry key that has the same name.
     */
    private JSONObject addCommonParams(JSONObject jsonObject) throws JSONException {
        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue());
        }
        return jsonObject;
    }

    /**
     * 上传动态日志
     *
     * @param userName 用户名
     * @param callback 结果回调
     */
    public void uploadDynamicLog(String userName, final Callback callback) {
        synchronized (lock) {
            final String fileName = buildLogFileName(userName);
            final File logFile = new File(logDir, "dynamic.log");
            // 文件不存在或者为空时，没有可上传的日志
            if (!logFile.exists() || logFile.length() <= 0) {
                if (callback != null) {
                    callback.error("\u6ca1\u6709\u53ef\u4e0a\u4f20\u65e5\u5fd7");
                }
                return;
            }

            // The service is built once and then reused; if the config is not loaded yet the call
            // fails, and a later call tries the build again.
            if (managerService == null) {
                ConfigInfo config = XCloud2Map.getInstance().getConfigInfo();
                if (config == null) {
                    if (callback != null) {
                        callback.error("\u9002\u914d\u6570\u636e\u672a\u521d\u59cb\u5316...");
                    }
                    return;
                }

                managerService = new Retrofit.Builder()
                        .client(EnterClient.getInstances().getManagerClient())
                        .baseUrl(config.getBaseUrl())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(JsonConverterFactory.create())
                        .build()
                        .create(ManagerService.class);
            }
            // A one-element array lets the anonymous callbacks share a mutable value: the file
            // size at the moment the body was created, which is the number of bytes trimmed later.
            final long[] sentLength = new long[1];
            Flowable.create(new FlowableOnSubscribe<Map<String, RequestBody>>() {
                        @Override
                        public void subscribe(FlowableEmitter<Map<String, RequestBody>> emitter) throws Exception {
                            Map<String, String> params = new HashMap<>();
                            params.put("userName", userName);
                            params.put("deviceType", commonParams.get("device"));
                            params.put("platform", "Android");
                            params.put("deviceUDID", deviceUdid);
                            params.put("companyId", companyId);
                            params.put("managerServer", managerServer);

                            // The size is captured just before the body wraps the file, so the
                            // later trim removes this many bytes from the front of the file and no
                            // more.
                            sentLength[0] = logFile.length();
                            RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), logFile);
                            Map<String, RequestBody> requestBodyMap = toRequestBodies(params);
                            // The key embeds a filename, so when the map is sent as multipart
                            // parts the header reads name="file"; filename="...", which gives the
                            // server a file name for the upload.
                            requestBodyMap.put("file\"; filename=\"" + fileName + "\"", requestFile);
                            emitter.onNext(requestBodyMap);
                            emitter.onComplete();
                        }
                    }, BackpressureStrategy.BUFFER)
                    .flatMap(new Function<Map<String, RequestBody>, Flowable<JSONObject>>() {
                        @Override
                        public Flowable<JSONObject> apply(Map<String, RequestBody> map) throws Exception {
                            return managerService.uploadLog(map);
                        }
                    }).flatMap(new Function<JSONObject, Flowable<Boolean>>() {
                @Override
                public Flowable<Boolean> apply(JSONObject jsonObject) throws Exception {
                    // Only status 1 counts as success. A missing status defaults to 0 and takes
                    // the error path, which uses the server's message or a fixed fallback text.
                    if (1 == jsonObject.optInt("status", 0)) {
                        final long sent = sentLength[0];
                        // The trim is queued on the log executor, so it runs between appends
                        // rather than in the middle of one.
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                dropUploadedPart(logFile, sent);
                            }
                        });
                        return Flowable.just(true);
                    } else {
                        return Flowable.error(new XCloudException(jsonObject.optString("message", "\u65e5\u5fd7\u4e0a\u4f20\u5931\u8d25\uff0c\u672a\u77e5\u5f02\u5e38...")));
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (callback != null) {
                                callback.success();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (callback != null) {
                                // The callback receives toString() of the throwable, so the text
                                // includes the exception class name as well as its message.
                                callback.error(throwable.toString());
                            }
                        }
                    });
        }
    }

    /**
     * toRequestBody turns null values into empty bodies, so a missing field is sent as an empty
     * part rather than left out.
     */
    private Map<String, RequestBody> toRequestBodies(Map<String, String> params) {
        Map<String, RequestBody> result = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result.put(entry.getKey(), toRequestBody(entry.getValue()));
            }
        }
        return result;
    }

    private RequestBody toRequestBody(String value) {
        if (value == null) {
            value = "";
        }
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    /**
     * Moves the part of the file that was not sent to the start and truncates the rest. Example:
     * sentLength is 100 and the file is now 130 bytes; the 30 bytes read from offset 100 are
     * written at 0, and the length is set to 30. If the file has become shorter than sentLength,
     * the tail is empty and the file is cut to zero.
     */
    private void dropUploadedPart(File file, long sentLength) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            long length = raf.length();
            byte[] tail = new byte[(int) Math.max(length - sentLength, 0)];
            raf.seek(Math.min(sentLength, length));
            raf.readFully(tail);
            raf.seek(0);
            raf.write(tail);
            raf.setLength(tail.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An emptied file is deleted, so the next upload stops at its existence check with no log
        // to send.
        if (file.length() == 0) {
            file.delete();
        }
    }

    // 写到文件中
    public void writeLog(String level, String action, JSONObject content, int status, String scope, String rtVersion) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("time", SystemUtils.getISOTimeFormat());
            jsonObject.put("level", level);
            jsonObject.put("action", action);
            jsonObject.put("RTVersion", rtVersion);
            jsonObject.put("scope", scope);
            jsonObject.put("role", "Android");
            jsonObject.put("content", content);
            jsonObject.put("status", status);

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeDynamicLog(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeDailyLog(final String string) {
        LogManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                String logDir = getLogDirectory();
                if (!TextUtils.isEmpty(logDir)) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // One timestamp feeds both the file name and the line prefix, so a line
                    // written at midnight lands in the file whose date matches its prefix.
                    Date now = new Date(System.currentTimeMillis());
                    String fileName = sdf1.format(now) + ".log";

                    File txtFile = new File(logDir, fileName);
                    FileWriter writer = null;
                    // Existence is checked before FileWriter creates the file, so only the first
                    // write of the day puts the session fields in as a JSON header line.
                    boolean exists = txtFile.exists();
                    try {
                        writer = new FileWriter(txtFile, true);//Writer会先把内容存在内部缓冲区
                        if (!exists) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject = addCommonParams(jsonObject);
                            String s = jsonObject.toString() + System.getProperty("line.separator");
                            writer.write(s);
                        }
                        // Each line is prefixed with local time such as [HH:mm:ss:SSS] and ends
                        // with the platform line separator.
                        SimpleDateFormat sdf2 = new SimpleDateFormat("[HH:mm:ss:SSS] ", Locale.getDefault());
                        String time = sdf2.format(now);
                        writer.write(time + string + System.getProperty("line.separator"));
                        writer.flush();//把内容真正写入到磁盘上
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns an empty string when external storage is not mounted or mkdirs fails; both callers
     * treat an empty result as "skip writing".
     */
    private String getLogDirectory() {
        String result = "";
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            File file = new File(logDir);
            if (file.exists()) {
                result = logDir;
            } else {
                if (file.mkdirs()) {
                    result = logDir;
                }
            }
        }
        return result;
    }

    /**
     * The user name and the local time are joined with no separator, and the time contains spaces
     * and colons; the result is used only as the file name of the upload.
     */
    String buildLogFileName(String userName) {
        return userName + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ".log";
    }
}
