/*
 * Null-safe checks for strings, collections and arrays, plus path joining, URL and number-format
 * tests, and quiet closing. The blank checks trim whitespace while isEmpty(CharSequence) only
 * looks at length, so "  " is blank but not empty.
 */
package app.util;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class StringUtils {

    /**
     * Puts second before first with exactly one slash when both or neither supply it:
     * ("a.txt","/dir") gives "/dir/a.txt" and ("/a","/dir/") gives "/dir/a". When exactly one
     * supplies a slash they are simply concatenated. If either argument is null or empty, first is
     * returned unchanged.
     */
    public static String joinPath(String first, String second) {
        if (TextUtils.isEmpty(second) || TextUtils.isEmpty(first)) {
            return first;
        }
        if (second.endsWith("/") && first.startsWith("/")) {
            return second.substring(0, second.length() - 1) + first;
        } else if (!second.endsWith("/") && !first.startsWith("/")) {
            return second + File.separator + first;
        } else {
            return second + first;
        }
    }
    public static boolean isEmptyCollection(Collection<?> a) {
        return !isNotEmptyCollection(a);
    }

    public static boolean isBlankString(String msg) {
        return !isNotBlankString(msg);
    }

    public static boolean isNotEmptyArray(Object[] a) {
        return a != null && a.length > 0;
    }

    public static boolean isNotEmptyCollection(Collection<?> a) {
        return a != null && a.size() > 0;
    }

    public static boolean isNotBlankString(String msg) {
        return msg != null && msg.trim().length() > 0;
    }

    public static boolean isHttpUrl(String path) {
        if (!isNotBlankString(path)) {
            return false;
        }
        return path.startsWith("http://") || path.startsWith("https://");
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Delegates to the collection checks, so null counts as empty.
     */
    public static boolean isEmpty(Collection<?> a) {
        return isEmptyCollection(a);
    }

    public static boolean isNotEmpty(Collection<?> a) {
        return isNotEmptyCollection(a);
    }

    /** A mainland mobile number: 11 digits starting with 1, without spaces. */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** An SMS verification code: 4 digits. */
    public static boolean isVerifyCode(String code) {
        return code != null && code.matches("\\d{4}");
    }

    /** Closes a stream, ignoring null and the close's own failure. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
