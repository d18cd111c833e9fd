package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.galvivo.utilcode.util.d0_2;

public final class ClipboardUtils {
    /**
     * Replaces any current primary clip with plain text labelled "text".
     */
    public static void copyToClipboard(CharSequence charSequence) {
        ClipboardManager clipboard = (ClipboardManager) d0_2.a().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", charSequence));
    }
}
