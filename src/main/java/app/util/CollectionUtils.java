/*
 * Null-safe emptiness checks for arrays, collections and strings, with each negative form defined
 * as the negation of its positive form.
 */
package app.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isArrayEmpty(Object[] a) {
        return !isArrayNotEmpty(a);
    }

    public static boolean isCollectionEmpty(Collection<?> a) {
        return !isCollectionNotEmpty(a);
    }

    public static boolean isStringEmpty(String text) {
        return !isStringNotBlank(text);
    }


    public static boolean isArrayNotEmpty(Object[] a) {
        return a != null && a.length > 0;
    }

    public static boolean isCollectionNotEmpty(Collection<?> a) {
        return a != null && a.size() > 0;
    }

    /**
     * Whitespace-only text counts as blank, so isStringEmpty("  ") is true.
     */
    public static boolean isStringNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }
}
