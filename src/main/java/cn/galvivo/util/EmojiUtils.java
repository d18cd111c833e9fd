/*
 * Loads two resource arrays, emoji code points and drawable resource IDs, on first request and
 * reuses them for every later call.
 */
package cn.galvivo.util;

import android.content.Context;
import android.content.res.TypedArray;

import t2.EmojiResources;

public enum EmojiUtils {
    INS;

    private int[] emojiCodes;
    private int[] resIds;

    public int[] getEmojiCodes(Context context) {
        if (emojiCodes == null) {
            // The array is read only once; the Context passed on later calls is ignored.
            emojiCodes = context.getResources().getIntArray(EmojiResources.emoji_codes);
        }
        return emojiCodes;
    }

    public String getEmojiStringByUnicode(int unicode) {
        // Code points above 0xFFFF become a two-char surrogate pair, so the result length may be
        // 2.
        return new String(Character.toChars(unicode));
    }

    public int[] getEmojis(Context context) {
        if (resIds == null) {
            TypedArray emojis_array = context.getResources().obtainTypedArray(EmojiResources.emojis);
            int len = emojis_array.length();
            resIds = new int[len];
            for (int i = 0; i < len; i++) {
                // An entry that is not a resource reference yields 0.
                resIds[i] = emojis_array.getResourceId(i, 0);
            }
            emojis_array.recycle();
        }
        return resIds;
    }

}
