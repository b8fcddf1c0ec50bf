/*
 * Unrelated static helpers used across the app: adding an event and reminder to the system
 * calendar, date-time and list-pick dialogs, confirm dialogs, a centred rotation animation,
 * notification sound and vibration, status-bar notifications, and an app-version check against a
 * server table. Shared state is limited to a few static fields: the ringtone kept to avoid
 * overlapping playback, and the version fields that isUpdateAvailable fills through its row
 * callback. showNotification, showUpdateNotification and showUpdateDialog each call
 * isUpdateAvailable first, so each one sends a server request before doing anything. App settings
 * are read from static MyApplication fields at call time.
 */
package com.example.netvmeet.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.activity.SettingActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.views.ScrollPickView.PickViewGroup;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.tool.Constants;
import com.fentara.netsocket.tool.DateTool;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    /**
     * The version fields are written by isUpdateAvailable. versionName and versionCode come from
     * the installed package; latestVersion, lastRowVersion and lastRowVersionCode come from the
     * last server row received.
     */
    private static String versionName;
    private static int versionCode;
    private static String latestVersion;
    private static String lastRowVersion;
    private static int lastRowVersionCode;
    private static String TAG = "Util";

    /**
     * Adds an event to the first writable calendar the provider returns, or creates a local
     * calendar when none exists, then adds an alert reminder. startTime and endTime are epoch
     * milliseconds.
     * Calendar provider access needs the calendar permissions granted at runtime.
     */
    public static void addCalendarEvent(Context context, String title, String description, long startTime, long endTime) {
        // If a new calendar has to be created and that insert returns null, this stays empty and
        // the event is inserted with an empty calendar id.
        String calId = "";
        // The selection keeps only calendars whose access level is contributor or higher, that is,
        // calendars the app may add events to.
        Cursor userCursor = context.getContentResolver()
                .query(Uri.parse("content://com.android.calendar/calendars"),
                        null, Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                        new String[]{String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        // Only the first writable row is used, in whatever order the provider returns. The cursor
        // is closed in both branches before any insert.
        if (userCursor.moveToNext()) {
            int idColumn = userCursor.getColumnIndex(Calendars._ID);
            calId = userCursor.getString(idColumn);
            userCursor.close();
        } else {
            userCursor.close();
            TimeZone timeZone = TimeZone.getDefault();
            String name = "yy";
            String displayName = "mytt";
            String accountName = "owner@calendar.example";
            String calendarsAccountType = "com.android.exchange";
            ContentValues value = new ContentValues();
            value.put(Calendars.NAME, name);

            value.put(Calendars.ACCOUNT_NAME, accountName);
            value.put(Calendars.ACCOUNT_TYPE, calendarsAccountType);
            value.put(Calendars.CALENDAR_DISPLAY_NAME, displayName);
            value.put(Calendars.VISIBLE, 1);
            value.put(Calendars.CALENDAR_COLOR, -9206951);
            value.put(Calendars.CALENDAR_ACCESS_LEVEL,
                    Calendars.CAL_ACCESS_OWNER);
            value.put(Calendars.SYNC_EVENTS, 1);
            value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
            value.put(Calendars.OWNER_ACCOUNT, accountName);
            value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);
            Uri uri = Calendars.CONTENT_URI;
            // The provider only lets a caller insert calendars as a sync adapter for the named
            // account. That is why the flag and the account name and type are appended as query
            // parameters.
            uri = uri.buildUpon()
                    .appendQueryParameter(
                            android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
                    .appendQueryParameter(Calendars.ACCOUNT_TYPE,
                            calendarsAccountType).build();
            Uri result = context.getContentResolver().insert(uri, value);
            // use the id of the calendar just created
            if (result != null) {
                calId = result.getLastPathSegment();
            }
        }
        ContentValues valueCalendar = new ContentValues();
        valueCalendar.put(CalendarContract.Events.TITLE, title);
        valueCalendar.put(CalendarContract.Events.DESCRIPTION, description);
        valueCalendar.put(CalendarContract.Events.CALENDAR_ID, calId);
        System.out.println("calId: " + calId);
        valueCalendar.put(CalendarContract.Events.EVENT_LOCATION, "");
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, 11);
        mCalendar.set(Calendar.MINUTE, 45);
        mCalendar.set(Calendar.HOUR_OF_DAY, 12);

        // The caller's epoch milliseconds go in unchanged; the event time zone is the device
        // default at call time.
        valueCalendar.put(CalendarContract.Events.DTSTART, startTime);
        valueCalendar.put(CalendarContract.Events.DTEND, endTime);
        valueCalendar.put(CalendarContract.Events.HAS_ALARM, 1);
        valueCalendar.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // The provider returns the new event's URI, whose last path segment is the event id needed
        // for the reminder row.
        Uri newEvent = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), valueCalendar);
        try {
            // If the event insert returned null, this line throws, the catch logs it, and no
            // reminder is added.
            long id = Long.parseLong(newEvent.getLastPathSegment());
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, id);
            // The reminder fires 10 minutes before DTSTART, as an on-screen alert.
            values.put(CalendarContract.Reminders.MINUTES, 10);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), values);
        } catch (Exception e) {
            e.printStackTrace();
            Tool.log("iHN.app.example","添加到系统日历失败" + e.toString());
        }
    }

    /**
     * Shows a date and time dialog that refuses moments before the dialog was opened, and writes
     * the chosen time, formatted by DateTool, into tv on confirm. Both pickers start at the
     * current date and time.
     */
    public static void showDateTimePickerForView(Context context, final TextView tv) {
        View view = LayoutInflater.from(context).inflate(R.layout.dailog_time, null);
        final DatePicker dp = view.findViewById(R.id.dp);
        final TimePicker tp = view.findViewById(R.id.tp);
        tp.setIs24HourView(true);
        // Captured once, so "now" for all clamping below is the moment the dialog was opened, not
        // the moment the user picks.
        final Calendar c = Calendar.getInstance();
        // Whenever the chosen date plus the time currently in the picker falls before the real
        // current minute, the date resets to today and the time resets to the captured now. For
        // example, picking yesterday snaps back to today.
        dp.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (isBeforeNow(year, monthOfYear, dayOfMonth, tp.getCurrentHour(), tp.getCurrentMinute())) {
                    // Passing this re-attaches the same listener, since init replaces the
                    // date-change listener.
                    view.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
                    tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
                    tp.setCurrentMinute(c.get(Calendar.MINUTE));
                }
            }
        });
        tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(c.get(Calendar.MINUTE));
        // Clamping applies only when the date picker shows today. For example, with a captured
        // 14:30, choosing 13:50 raises the hour to 14 (giving 14:50), and choosing 14:10 raises
        // the minute to 30.
        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (isToday(dp)) {
                    if (hourOfDay < c.get(Calendar.HOUR_OF_DAY)) {
                        tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
                    } else if (hourOfDay == c.get(Calendar.HOUR_OF_DAY)) {
                        if (minute < c.get(Calendar.MINUTE)) {
                            tp.setCurrentMinute(c.get(Calendar.MINUTE));
                        }
                    }
                }
            }
        });
        showDialog(context, "设置时间", view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar calendar = Calendar.getInstance();
                // Only year through minute are set, so seconds and milliseconds keep their values
                // from the moment of confirmation.
                calendar.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute());
                String dateTime = DateTool.formatTime(calendar.getTimeInMillis());
                tv.setText(dateTime);
            }
        });
    }

    /**
     * Same picker as showDateTimePickerForView, but the time starts at 00:00 and the formatted
     * result goes to listener instead of a TextView.
     */
    public static void showDateTimePicker(Context context, final StringResultListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dailog_time, null);
        final DatePicker dp = view.findViewById(R.id.dp);
        final TimePicker tp = view.findViewById(R.id.tp);
        tp.setIs24HourView(true);
        final Calendar c = Calendar.getInstance();
        dp.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (isBeforeNow(year, monthOfYear, dayOfMonth, tp.getCurrentHour(), tp.getCurrentMinute())) {
                    view.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
                    tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
                    tp.setCurrentMinute(c.get(Calendar.MINUTE));
                }
            }
        });
        // The time listener is attached afterwards, so this 00:00 start is not clamped on today
        // until the user changes the time.
        tp.setCurrentHour(0);
        tp.setCurrentMinute(0);
        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (isToday(dp)) {
                    if (hourOfDay < c.get(Calendar.HOUR_OF_DAY)) {
                        tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
                    } else if (hourOfDay == c.get(Calendar.HOUR_OF_DAY)) {
                        if (minute < c.get(Calendar.MINUTE)) {
                            tp.setCurrentMinute(c.get(Calendar.MINUTE));
                        }
                    }
                }
            }
        });
        showDialog(context, "设置时间", view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute());
                String dateTime = DateTool.formatTime(calendar.getTimeInMillis());
                listener.onStringResult(dateTime);
            }
        });
    }

    /**
     * Compares field by field against the current time. month is 0-based like Calendar.MONTH.
     * hour is compared with HOUR_OF_DAY, so it takes 0–23. The same minute counts as not before:
     * at 14:30, 14:29 gives true and 14:30 gives false.
     */
    private static boolean isBeforeNow(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        int cyear = c.get(Calendar.YEAR);
        int cmonth = c.get(Calendar.MONTH);
        int cday = c.get(Calendar.DAY_OF_MONTH);
        int chour = c.get(Calendar.HOUR_OF_DAY);
        int cmin = c.get(Calendar.MINUTE);
        if (year > cyear) {
            return false;
        }
        if (year < cyear) {
            return true;
        }
        if (month > cmonth) {
            return false;
        }
        if (month < cmonth) {
            return true;
        }
        if (day > cday) {
            return false;
        }
        if (day < cday) {
            return true;
        }
        if (hour > chour) {
            return false;
        }
        if (hour < chour) {
            return true;
        }
        return minute < cmin;
    }

    /**
     * Compares against a fresh Calendar on each field rather than the dialog's captured one, so
     * the result follows the real current date.
     */
    private static boolean isToday(DatePicker dp) {
        return dp.getYear() == Calendar.getInstance().get(Calendar.YEAR) && dp.getMonth() == Calendar.getInstance().get(Calendar.MONTH) && dp.getDayOfMonth() == Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The positive button runs ok; the negative button only dismisses the dialog.
     */
    public static void showDialog(Context context, String title, View view, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(context.getString(R.string.ensure), ok)
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public static void showConfirmDialog(Context context, Object title, Object message,
                                         DialogInterface.OnClickListener listenerOK,
                                         DialogInterface.OnClickListener listenerCancel){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Concatenating with an empty string lets any object, including null, be shown through its
        // string form; null shows as "null".
        builder.setTitle(title + "").setMessage(message + "");
        builder.setPositiveButton(context.getString(R.string.ensure), listenerOK);
        builder.setNegativeButton(context.getString(R.string.cancel), listenerCancel);
        builder.show();
    }

    public static Animation createRotateAnimation(float from, float to, int duration){
        // Pivots at the view's own centre. setFillAfter keeps the final angle once the animation
        // ends instead of snapping back.
        RotateAnimation a = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(duration);
        a.setFillAfter(true);
        return a;
    }

    /**
     * Kept across calls so a new alert is skipped while the previous ringtone is still playing.
     */
    private static Ringtone ringtone;
    private static Uri ringtoneUri;
    /**
     * Does nothing while disturbFlag is set. Otherwise sound plays only if enabled and a path is
     * stored, and vibration, 200 ms, depends only on its own setting.
     */
    public static void playNotificationAlert(Context context){
        Tool.log(TAG,"startNotification 1");
        if(!MyApplication.disturbFlag) {
            if(MyApplication.soundEnable && MyApplication.ringTonePath != null){
                if(ringtone != null && ringtone.isPlaying()) {
                    return;
                }
                // Paths containing the app package name are treated as plain file paths and given
                // the file scheme; any other value is parsed as a complete URI string.
                if(MyApplication.ringTonePath.contains("com.example.netvmeet")){
                    ringtoneUri = Uri.parse("file://"+MyApplication.ringTonePath);
                }else {
                    ringtoneUri = Uri.parse(MyApplication.ringTonePath);
                }
                ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                ringtone.play();
            }
            if(MyApplication.vibratorEnable) {
                MyApplication.vibrator.vibrate(200);
            }
        }
    }


    /**
     * Posts with id 0 only when isUpdateAvailable returns true at call time; otherwise nothing is
     * shown.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void showNotification(Context context, String tickerTxt, Intent intent,
                                        String titleStr, String text) {
        if(isUpdateAvailable(context)) {
            showNotificationWithId(context, tickerTxt, intent, titleStr, text, 0);
        }
    }

    /**
     * Registers channel "2" on every call, which Android allows for an existing id. Posting with
     * an id already on screen replaces that notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void showNotificationWithId(Context context, String tickerTxt, Intent intent,
                                              String titleStr, String text, int id) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        String channelID = "2";
        String channelName ="mychanne2";

        NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);

        Tool.log(TAG,"openNotification 1");
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(channel);
        // The builder gets no channel at construction; setChannelId below ties it to the channel
        // created above.
        Notification.Builder builder = new Notification.Builder(context);
        Notification notification = null;
        builder.setAutoCancel(true);

        //设置状态栏中的小图片
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_launcher);
        //设置在下拉状态栏中的标题和内容
        builder.setTicker(tickerTxt);
        builder.setContentTitle(titleStr);
        builder.setContentText(text);
        builder.setChannelId(channelID);

        if (intent == null) {
            builder.setContentIntent(null);
        } else {
            // The notification id is the request code, so with FLAG_UPDATE_CURRENT a matching
            // intent for the same id reuses its PendingIntent and its extras are overwritten.
            PendingIntent contentItent = PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentItent);

        }

        notification = builder.build();
        // BadgeUtil.applyBadge receives the built notification before it is posted.
        BadgeUtil.applyBadge(notification, context);
        mNotificationManager.notify(id, notification);
    }

    /**
     * Posts under fixed id 100, so a newer update notice replaces an older one. Tapping it opens
     * SettingActivity on channel "1", and nothing happens unless isUpdateAvailable returns true.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void showUpdateNotification(Context context, String text){
        if(isUpdateAvailable(context)) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelID = "1";
            String channelName ="mychannel";

            NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);

            Tool.log(TAG,"openNotification 1");
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context);
            Notification notification = null;
            builder.setAutoCancel(true);

            //设置状态栏中的小图片
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setTicker(text);
            builder.setContentTitle("“iHN”更新通知");
            builder.setContentText(text);
            builder.setChannelId(channelID);

            Intent intent = new Intent(context, SettingActivity.class);
            // NEW_TASK lets the activity start from a non-activity context; CLEAR_TOP brings an
            // existing SettingActivity forward and clears what sits above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (intent == null) {
                builder.setContentIntent(null);
            } else {
                PendingIntent contentItent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentItent);
            }
            notification = builder.build();
            BadgeUtil.applyBadge(notification, context);
            mNotificationManager.notify(100, builder.build());
        }
    }

    /**
     * Shows a bottom-anchored, full-width list picker. The picked string is written into textView
     * and the dialog closes; outside touches do not cancel it.
     */
    public static void showPickDialogForText(final Activity activity, final TextView textView, List<String> items) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(null);
        LinearLayout ll = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.vote_type_dialog, null);
        dialog.setCanceledOnTouchOutside(false);

        PickViewGroup pickView = (PickViewGroup) ll.findViewById(R.id.pick);
        pickView.setdata(items);
        pickView.setOnOverSelectListener(new PickViewGroup.OnOverSelectListener() {
            @Override
            public void onOverSelect(String text) {
                textView.setText(text);
                dialog.dismiss();
            }
        });
        dialog.show();
        // Must follow show: AlertDialog installs its own layout when first shown, and that would
        // replace content set earlier.
        dialog.setContentView(ll);
        Window window = dialog.getWindow();
        // The transparent window background plus white decor view gives a plain white panel;
        // MATCH_PARENT stretches it across the screen width.
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Same bottom picker as showPickDialogForText, but the picked string goes to listener.
     */
    public static void showPickDialog(final Activity activity, List<String> items, final StringResultListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(null);
        LinearLayout ll = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.vote_type_dialog, null);
        dialog.setCanceledOnTouchOutside(false);

        PickViewGroup pickView = (PickViewGroup) ll.findViewById(R.id.pick);
        pickView.setdata(items);
        pickView.setOnOverSelectListener(new PickViewGroup.OnOverSelectListener() {
            @Override
            public void onOverSelect(String text) {
                listener.onStringResult(text);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setContentView(ll);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public static boolean isNumeric(String str){
        // Needed because "[0-9]*" would also match the empty string.
        if(TextUtils.isEmpty(str)){
            return false;
        }
        // matches() requires the whole string to be ASCII digits. For example, "0123" passes,
        // while "-1", "1.5" and " 12" fail.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();

    }

    public static void checkUpdate(Context context){
        // With no cancel listener, the cancel button only closes the dialog.
        showUpdateDialog(context,null);
    }

    public static void showUpdateDialog(final Context context, DialogInterface.OnClickListener mCancelListener) {
        Tool.log("kkkkk",versionName);
        // Confirming clears the stored "update" flag, opens the server's root folder over HTTP in
        // a viewer activity, and broadcasts the update action.
        if(isUpdateAvailable(context)) {
            DialogUtil.getInstance().showConfirmDialog(context, "发现新版本",
                    "立即更新", "" ,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            MyApplication.mainPrefEditor.putBoolean("update", false);
                            // commit writes the preference synchronously before the browser intent
                            // starts.
                            MyApplication.mainPrefEditor.commit();
                            Uri uri = Uri.parse("http://" + Constants.host + ":" + Constants.port + "/" + MyApplication.rootFolderName);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                            String action = "iHN.chng.com.cn.Action_Update_App";
                            Intent notifyIntent = new Intent(action);
                            context.sendBroadcast(notifyIntent);
                        }
                    },
                    mCancelListener);
        }
    }

    /**
     * Returns true when the installed versionCode is lower than the code parsed from the server's
     * "version" table row. The request result comes back through the RowCallback, which updates
     * the static version fields.
     */
    public static boolean isUpdateAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName=pi.versionName;
        versionCode=pi.versionCode;
        String tableName = "version";
        String parentPath = "BASE" +Separator.section + tableName +Separator.section;
        InfoType action = InfoType.SearchRows;
        GetDataInfo getDataInfo = new GetDataInfo(parentPath, action, PathType.pub, MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(), MyApplication.socketObj, new RowCallback() {
            @Override
            public void onResult(Row row) {
                // A null row leaves the earlier version values as they were.
                if(row != null ) {
                    Row mRow = row;
                    if(mRow != null) {
                            // latestVersion is stored but the comparison below uses only rowid1.
                            latestVersion = mRow.getValue("ver");
                            lastRowVersion = mRow.getValue("rowid1");
                            Tool.log("MyServer","Lastrowversion " +lastRowVersion);
                            try {
                                // A non-numeric rowid1 leaves lastRowVersionCode at its previous
                                // value. For example, versionCode 12 with rowid1 "13" makes the
                                // method return true.
                                lastRowVersionCode = Integer.parseInt(lastRowVersion);
                            }catch(NumberFormatException nfe){nfe.printStackTrace();}
                            Tool.log("MyServer","Lastrowversion " +lastRowVersionCode);
                    }
                }
            }
        });
        SocketUtil.requestData(getDataInfo);
        // Reads lastRowVersionCode as it stands when requestData returns. The field starts at 0,
        // so the result is false until some row has been parsed.
        if(versionCode < lastRowVersionCode) {
            return true;
        }else {
            return false;
        }
    }


    public static String[] getDomains(){

        // The employee number comes first and the fixed domain second, always as a two-element
        // array.
        return new String[]{MyApplication.employeeNo, "company.example"};

    }
}
