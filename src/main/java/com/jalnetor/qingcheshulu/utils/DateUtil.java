/*
 * Date helpers built on a fresh SimpleDateFormat per call in the device time zone: formatting the
 * current time or a millisecond value, parsing strings back, and naming weekdays from one
 * Sunday-first table.
 */
package com.jalnetor.qingcheshulu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** 当前时间 yyyyMMddHHmmss */
    public static String getStringDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /** 0 (周日) 到 6 (周六) */
    public static String convert(int dayOfWeek) {
        // An index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return WEEKS[dayOfWeek];
    }

    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar numbers Sunday as 1 and Saturday as 7, so subtracting 1 lands on the table: a
        // Monday gives 2, which is index 1.
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** yyyyMMdd 转为日期 */
    public static Date strToDateLong(String strDate) {
        try {
            return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(strDate);
        } catch (ParseException e) {
            // Unparseable text gives null, so callers must check before using the date.
            return null;
        }
    }

    public static long stringToLong(String strTime, String formatType) {
        try {
            return new SimpleDateFormat(formatType, Locale.CHINA).parse(strTime).getTime();
        } catch (ParseException e) {
            // A parse failure returns 0 instead of throwing.
            return 0;
        }
    }

    /** 下拉刷新显示的时间 */
    public static String getStyledRefreshTime(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
