/*
 * Converts compact yyyyMMdd date strings into epoch milliseconds, into a year-month-day string
 * with Chinese unit characters, and into the number of days in their month. Each call builds its
 * own SimpleDateFormat, which uses the default time zone and locale.
 */
package com.example.netvmeet.BITree.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";

    private static String compactDatePattern = "yyyyMMdd";
    private static String chineseDatePattern = "yyyy年MM月dd日";

    /**
     * A string that fails to parse yields 0, the epoch start, instead of an exception.
     */
    public static long parseCompactDate(String date) {
        long dateMillionSecond = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(compactDatePattern);
        try {
            Date d = sdf.parse(date);
            dateMillionSecond = d.getTime();
        } catch (ParseException e) {

        }
        return dateMillionSecond;
    }

    /**
     * Goes through parseCompactDate, so unparsable input comes out as the epoch's date in the
     * local time zone rather than failing.
     */
    public static String formatChineseDate(String date) {
        long millSeconds = parseCompactDate(date);
        Date d = new Date(millSeconds);
        SimpleDateFormat sdf = new SimpleDateFormat(chineseDatePattern);
        return sdf.format(d);
    }

    //获取日期所在月份的天数，解析失败返回31
    public static int getMaxDayOfMonth(String dateStr){
        SimpleDateFormat formatter = new SimpleDateFormat(compactDatePattern);
        Date date;
        Calendar calendar = null;
        try {
            date = formatter.parse(dateStr);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }catch (ParseException e){
            e.printStackTrace();
            return 31;
        }
        // getActualMaximum accounts for month length and leap years: 20240215 gives 29 and
        // 20230215 gives 28.
        return  calendar.getActualMaximum(Calendar.DATE);

    }
}
