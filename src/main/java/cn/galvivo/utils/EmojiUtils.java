package cn.galvivo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import common.EmojiArrays;

public enum EmojiUtils {
    INS;

    private int[] emojiCodes;
    private int[] resIds;

    /**
     * Pads the emoji grid into full rows where each row's last cell is the delete icon. Example:
     * 45 emojis with 10 per line (9 emojis per row) gives ceil(45/9)=5 rows = 50 cells. That is 45 emojis and 4
     * row-end deletes in the first 49, then a final delete in the last cell.
     */
    public int[] getAllEmojis(Context context, int lineItemCount) {
        int[] emojis = getEmojis(context);
        double nc = ((double) emojis.length) * 1.0 / ((double) (lineItemCount - 1));
        nc = Math.ceil(nc);
        int emojiCount = (int) nc * lineItemCount;
        int[] list = new int[emojiCount];
        int deleteResId = context.getResources().getIdentifier("face_delete",
                "drawable", context.getPackageName());
        int i = 0;
        int j = 0;
        while (i < list.length) {
            if (j >= emojis.length) {
                if (i == list.length - 1)
                    list[i] = deleteResId;
                else
                    list[i] = -1;
            } else {
                if ((i + 1) % lineItemCount == 0) {
                    list[i] = deleteResId;
                } else {
                    list[i] = emojis[j];
                    j++;
                }
            }
            i++;
        }
        return list;
    }

    public int[] getEmojiCodes(Context context){
        // Read once and cached for the lifetime of the singleton; later calls ignore the passed
        // context.
        if (emojiCodes==null){
            Resources resources = context.getResources();
            emojiCodes = resources.getIntArray(EmojiArrays.codes);
        }
        return emojiCodes;
    }

    public  String getEmojiStringByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    public int[] getEmojis(Context context) {
        if (resIds == null) {
            Resources resources = context.getResources();
            TypedArray ar = resources.obtainTypedArray(EmojiArrays.icons);
            int len = ar.length();
            resIds = new int[len];
            for (int i = 0; i < len; i++)
                resIds[i] = ar.getResourceId(i, 0);
            // The TypedArray must be recycled after the resource ids are copied out.
            ar.recycle();
        }
        return resIds;
    }
}
