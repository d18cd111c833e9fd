/*
 * Decides whether a request path matches any pattern in EncryptUriStore, where patterns are
 * separated by slashes and a segment in braces matches any value. A full URL is first cut down to
 * the part after DomainStore's base URL and stripped of its query string. Both sides are then
 * split on slashes, empty segments are dropped, and patterns with a different segment count are
 * skipped. Segments are compared position by position. Returns false when the path is empty or no
 * patterns are loaded.
 */
package app.network;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.DomainStore;
import app.util.EncryptUriStore;

public class UrlMatcher {
    public static boolean isPathMatched(String path) {
        if (!TextUtils.isEmpty(path) && EncryptUriStore.INSTANCE.getPatterns() != null && !EncryptUriStore.INSTANCE.getPatterns().isEmpty()) {
            // Removes as many leading characters as the base URL has, without comparing them; with
            // a 20-character base URL the first 20 characters go. Paths that do not start with
            // http keep any query string.
            if (path.startsWith("http") && path.length() > DomainStore.INSTANCE.getBaseUrl().length()) {
                path = path.substring(DomainStore.INSTANCE.getBaseUrl().length());
                if (path.contains("?")) {
                    int indexOfQuestionMark = path.indexOf("?");
                    if (indexOfQuestionMark != -1) {
                        path = path.substring(0, indexOfQuestionMark);
                    }
                }
            }
            // Splitting "/user/info/" gives ["", "user", "info"], and dropping empties leaves
            // [user, info], so leading, trailing and doubled slashes do not affect matching.
            String[] source = path.split("/");
            if (source != null && source.length != 0) {
                List<String> sourceList = new ArrayList<String>(Arrays.asList(source));
                // Walking backwards means removing an element does not shift indexes still to be
                // visited.
                for (int i = sourceList.size() - 1; i >= 0; --i) {
                    String current = sourceList.get(i);
                    if (TextUtils.isEmpty(current)) {
                        sourceList.remove(i);
                    }
                }

                for (String urlPattern : EncryptUriStore.INSTANCE.getPatterns()) {
                    String[] target = urlPattern.split("/");
                    if (target == null || target.length == 0) {
                        continue;
                    }

                    List<String> targetList = new ArrayList<String>(Arrays.asList(target));
                    for (int i = targetList.size() - 1; i >= 0; --i) {
                        String current = targetList.get(i);
                        if (TextUtils.isEmpty(current)) {
                            targetList.remove(i);
                        }
                    }

                    if (sourceList.size() != targetList.size()) {
                        continue;
                    }
                    // A segment in braces is a placeholder and matches any value
                    int succNum = 0;
                    // succNum counts matching segments from the start, and the first mismatch
                    // breaks out early. The pattern user/{id}/info against user/42/info reaches 3
                    // of 3 and matches; against user/42/edit it stops at 2.
                    for (int i = 0; ; ++i) {
                        if (i >= targetList.size()) {
                            break;
                        }
                        if (!targetList.get(i).startsWith("{") || !targetList.get(i).endsWith("}")) {
                            if (!sourceList.get(i).equals(targetList.get(i))) {
                                break;
                            }
                        }
                        ++succNum;
                    }
                    if (succNum == targetList.size()) {
                        return true;
                    }
                }
                // No pattern had the same length and matching segments.
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
