/*
 * Reads typed values from a JSONObject with fixed defaults for absent or unconvertible keys, and
 * formats a date relative to today. Each getter checks has(key) first and swallows conversion
 * errors, so callers always get a non-null value: FALSE, 0, 0L or "".
 */
package app.util;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DateFormatter {
    /**
     * Only an integer value of exactly 1 gives TRUE. A value of 0, any other number, a missing key
     * or a non-numeric value gives FALSE.
     */
    public static Boolean getBooleanFlag(JSONObject json, String key) {
        Boolean value = Boolean.FALSE;
        if (json.has(key)) {
            try {
                Integer iValue = json.getInt(key);
                if (iValue != null && iValue == 1) {
                    value = Boolean.TRUE;
                }
            } catch (Exception e) {
            }
        }
        return value;
    }

    public static Integer getIntValue(JSONObject json, String key) {
        Integer iValue = 0;
        if (json.has(key)) {
            try {
                iValue = json.getInt(key);
            } catch (JSONException e) {
            }
        }
        return iValue;
    }

    public static Long getLongValue(JSONObject json, String key) {
        Long iValue = 0L;
        if (json.has(key)) {
            try {
                iValue = json.getLong(key);
            } catch (JSONException e) {
            }
        }
        return iValue;
    }

    /**
     * Same day gives HH:mm, the day before in the same year gives "昨天", and anything else gives
     * yyyy-MM-dd. Null gives "".
     */
    public static String formatRelativeDate(Date date) {
        String finalStr = "";
        if (date != null) {
            // Today's day and year are read before the same Calendar is reset to the given date,
            // so both sides use the same default time zone.
            Calendar currentCal = Calendar.getInstance();
            int currentDay = currentCal.get(Calendar.DAY_OF_YEAR);
            int currentYear = currentCal.get(Calendar.YEAR);

            currentCal.setTime(date);
            int postDay = currentCal.get(Calendar.DAY_OF_YEAR);
            boolean sameYear = currentCal.get(Calendar.YEAR) == currentYear;

            // Both day comparisons require the same year. So on 1 January, a date on 31 December
            // is not "yesterday" and falls through to yyyy-MM-dd, and so does a date one day in
            // the future.
            if (sameYear && postDay == currentDay) {
                finalStr = DateUtil.formatDate(date, "HH:mm");
            } else if (sameYear && currentDay - postDay == 1) {
                finalStr = "昨天";
            } else {
                finalStr = DateUtil.formatDate(date, "yyyy-MM-dd");
            }
        }

        return finalStr;
    }

    public static String getStringValue(JSONObject json, String key) {
        String sValue = "";
        if (json.has(key)) {
            try {
                sValue = json.getString(key);
            } catch (JSONException e) {
            }
        }
        return sValue;
    }
}
