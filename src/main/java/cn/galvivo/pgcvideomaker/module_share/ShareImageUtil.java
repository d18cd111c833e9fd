/*
 * Turns a Bitmap into PNG bytes, optionally recycling it afterwards.
 */
package cn.galvivo.pgcvideomaker.module_share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShareImageUtil {

    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Recycling comes after compress has read the pixels; the caller must not use the bitmap
        // afterwards.
        if (recycle) {
            bitmap.recycle();
        }

        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

}
