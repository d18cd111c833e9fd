/*
 * Date formatting and parsing helpers. formatDate and formatMillis build a new SimpleDateFormat on
 * each call, while parseDateTime uses the shared static dateTimeFormat.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat midnightFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");

    /**
     * A blank pattern falls back to yyyy-MM-dd, and a null date gives an empty string.
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        pattern = StringUtils.isBlankString(pattern) ? "yyyy-MM-dd" : pattern;
        SimpleDateFormat dt = new SimpleDateFormat(pattern);
        return dt.format(date);
    }

    /**
     * Takes seconds, not milliseconds: 1700000000 becomes 1700000000000 ms. Zero maps to null.
     */
    public static Date toDate(long time) {
        if (time == 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000l);
        return calendar.getTime();
    }

    public static String formatMillis(long timeMil,String pattern) {
        SimpleDateFormat dt = new SimpleDateFormat(pattern);
        return dt.format(new Date(timeMil));
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss. Any failure, including null input, is logged and returns null.
     */
    public static Date parseDateTime(String str) {
        try {
            return dateTimeFormat.parse(str);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
