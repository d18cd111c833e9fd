/*
 * Copies text to the system clipboard as a plain-text clip labelled "text", through the
 * application from Utils, replacing the current primary clip.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

public final class ClipboardUtils {
    public static void copyToClipboard(CharSequence charSequence) {
        ClipboardManager clipboard = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", charSequence));
    }
}
