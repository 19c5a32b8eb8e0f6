/*
 * Login date helpers: the current time as text, and a date shifted by a number of seconds.
 */
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 登录日期工具
 */
public class DateUtils {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * @return 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTime() {
        // A new SimpleDateFormat on each call, because instances are not thread-safe. Uses the
        // default time zone.
        return new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date());
    }

    public static Date plusSecondsWithDate(Date date, int seconds) {
        // Calendar carries the overflow into the other fields, so 23:59:50 plus 15 gives 00:00:05
        // the next day. Negative seconds move backwards.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }
}
