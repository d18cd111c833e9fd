/*
 * Relies on the platform's WEB_URL pattern and returns its first match only, so later links in the
 * same text are ignored.
 */
package app.init;

import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Finds web links in free text.
 */
public final class UrlExtractor {
    private UrlExtractor() {
    }

    /** The first web URL in the text, or null when there is none. */
    public static String extractUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
