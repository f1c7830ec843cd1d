/*
 * Offers shared date formatters and the current local time as a compact string. currentTimestamp
 * gives the form that BehaviorEvent and BehaviorLogger use for event and session times.
 */
package com.dallanex.huafubao.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间工具类。<br>
 * 
 * 
 *
 */
public final class TimeUtil {

    /**
     * yyyy-MM-dd HH:mm:ss .
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * yyyy年MM月dd日HH时mm分ss秒 .
     */
    public static final SimpleDateFormat CHINESE_DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy年MM月dd日HH时mm分ss秒");

    /**
     * dd日HH时mm分ss秒 .
     */
    public static final SimpleDateFormat CHINESE_TIME_FORMAT = new SimpleDateFormat(
            "dd日HH时mm分ss秒");

    /**
     * yyyyMMdd .
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyyMMdd");

    /**
     * 获取当前时间戳.
     * 
     * @return String 格式：yyyyMMddHHmmss
     */
    public static String currentTimestamp() {
        // A new formatter is built on each call; Locale.ENGLISH keeps the output as ASCII digits,
        // 14 of them from year to second, in the default time zone that Calendar.getInstance uses.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.ENGLISH);
        return format.format(Calendar.getInstance().getTime());
    }

}
