/*
 * Draws a source bitmap through a given matrix onto a new ARGB_8888 bitmap of the requested width
 * and height, so anything the matrix maps outside that area is cut off; a null source returns
 * null, and INS is the one shared instance.
 */
package cn.galvivo.module_publish.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public enum SlidePhotoHandler {
    INS;

    public Bitmap cropBitmapByStandardMatrix(Bitmap bitmap, Matrix standardMatrix, int width, int height) {
        if (bitmap == null) {
            return null;
        }

        Bitmap cropedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postConcat(standardMatrix);
        Canvas canvas = new Canvas(cropedBitmap);
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas, which smooths
        // scaled or rotated pixels.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        return cropedBitmap;
    }
}
