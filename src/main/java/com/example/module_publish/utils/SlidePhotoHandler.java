/*
 * Renders a source bitmap through a transform matrix into a new ARGB_8888 bitmap of the requested
 * size, so anything the matrix places outside width by height is cut off. The single constant INS
 * serves as the shared entry point.
 */
package com.example.module_publish.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public enum SlidePhotoHandler {

    INS;

    public Bitmap cropBitmapByStandardMatrix(Bitmap bitmap, Matrix matrix, int width, int height){
        // A null source gives null rather than an empty bitmap.
        if (bitmap == null) {
            return null;
        }
        Bitmap mCacheBitmap = Bitmap.createBitmap(width,height,
                Bitmap.Config.ARGB_8888);
        Matrix srcDrawMatrix = new Matrix();
        // Concatenating onto a new identity matrix draws through a separate Matrix object, so
        // drawing leaves the caller's matrix untouched.
        srcDrawMatrix.postConcat(matrix);

        Canvas mCacheCanvas = new Canvas(mCacheBitmap);
        // The filter adds anti-aliasing and bitmap filtering to every draw on this canvas, which
        // smooths scaled or rotated edges.
        mCacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        mCacheCanvas.drawBitmap(bitmap, srcDrawMatrix, paint);
        return mCacheBitmap;
    }

}
