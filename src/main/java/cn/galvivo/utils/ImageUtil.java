/*
 * Decodes, resizes, crops, rotates and saves Android bitmaps through the single enum instance INS,
 * plus a few static helpers. Most file decoders run two passes: a bounds-only decode fills in
 * width and height, getSampleSize turns those and a requested size into an inSampleSize using one
 * of the decodeMode constants, and a second decode reads the reduced pixels. The rotate variants
 * read the EXIF orientation or take an explicit angle, swap the requested width and height for
 * quarter turns, and rebuild the bitmap through a Matrix. The crop, fit and scale helpers draw
 * into new bitmaps, and the save methods compress to a file path or to MediaStore.
 */
package cn.galvivo.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

import app.AppContext;

import app.util.StringUtils;
import app.util.DrawableResIds;
import app.util.Logger;

/**
 * A single-constant enum that holds the instance methods, reached as ImageUtil.INS.
 */
public enum ImageUtil {
    INS;


    public static final String TAG = "ImageUtil";


    /**
     * Rows give the output R, G, B and A in that order. Only the last row is set, so the result
     * takes its alpha from the source red value and its color channels are all zero, which makes
     * it black.
     */
    private static final ColorMatrix sRedToAlphaMatrix = new ColorMatrix(new float[]{
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            1, 0, 0, 0, 0,
    });
    public static final ColorMatrixColorFilter sRedToAlphaFilter = new ColorMatrixColorFilter(sRedToAlphaMatrix);

    /**
     * The color rows are identity, so RGB passes through unchanged while alpha becomes 0.3 R + 0.6
     * G + 0.1 B of the source. A pure white pixel ends fully opaque and pure black ends fully
     * transparent.
     */
    private static final ColorMatrix sLightnessToAlphaMatrix = new ColorMatrix(new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            .3f, .6f, .1f, 0, 0,
    });
    public static final ColorMatrixColorFilter sSlightnessToAlphaFilter = new ColorMatrixColorFilter(sLightnessToAlphaMatrix);

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. A missing tag, a normal or mirrored
     * orientation, or a file that cannot be read all yield 0, and a read failure is logged first.
     */
    public static int getExifDegrees(String path) {
        int result = 0;
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                result = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                result = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                result = 270;
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        return result;
    }

    // Smallest sample size that keeps the decoded pixel count within 2048x1152
    private int getMinSampleSize(int srcWidth, int srcHeight) {
        int minSampleSize = 1;
        // The factor grows one step at a time. A 4000x3000 source holds 12,000,000 pixels, which
        // exceeds 2048*1152*4 = 9,437,184 but not 2048*1152*9 = 21,233,664, so 3 is returned.
        while ((srcWidth * srcHeight) > (2048 * 1152 * minSampleSize * minSampleSize)) {
            minSampleSize++;
        }
        return minSampleSize;
    }

    /**
     * Reads only the header through a bounds-only decode, so no pixel memory is taken. Returns the
     * decoder's MIME type, or an empty string when none is reported or an exception is thrown.
     */
    public static String getPictureType(String path) {
        String mimeType = null;
        try {
            BitmapFactory.Options temOpts = new BitmapFactory.Options();
            temOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, temOpts);
            mimeType = temOpts.outMimeType;
        } catch (Exception e) {
            Logger.logDebug("ImageUtil getPictureType error " + e.getMessage());
            return "";
        }
        if (mimeType == null) {
            mimeType = "";
        }
        return mimeType;
    }

    /**
     * Uses the same ratio rules as getSampleSize but without the pixel-count floor from
     * getMinSampleSize. A request larger than the source can therefore floor to 0.
     */
    private int getSampleSizeNoLimitMin(int srcWidth, int srcHeight, int reqWidth, int reqHeight, int decodeMode) {
        return getSampleSize(srcWidth, srcHeight, reqWidth, reqHeight, decodeMode, false);
    }

    /**
     * Produces a bitmap of exactly compressWidth by compressHeight. A sampled decode keeps memory
     * down, then cropImageByCenter scales and crops the middle. The intermediate decode is
     * recycled, and the caller owns the returned bitmap.
     */
    public Bitmap compressBitmap(String path, int compressWidth, int compressHeight) {
        Bitmap sizeBitmap = decodeFile(path, compressWidth, compressHeight);
        if (sizeBitmap == null) {
            return null;
        }

        Bitmap compressBitmap = cropImageByCenter(sizeBitmap, compressWidth, compressHeight);
        if (compressBitmap == null) {
            return null;
        }
        if (sizeBitmap != compressBitmap) {
            sizeBitmap.recycle();
        }
        return compressBitmap;
    }

    /**
     * Encodes into memory first, lowering quality until the bytes fit sumFileLength, then writes
     * the final bytes to fileTxt and creates any missing parent directories. Returns the last
     * compress result, or false for a null or recycled bitmap, an empty path or a failed write.
     */
    public boolean compressImage(Bitmap bitmap, float sumFileLength, String fileTxt, Bitmap.CompressFormat format) {

        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (TextUtils.isEmpty(fileTxt)) {
            return false;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int options = 100;
        boolean result = bitmap.compress(format, options, os);

        // Quality steps down by 10 from 100 and stops at 0 even if the output is still too large.
        // With a 200000-byte limit and sizes of 500000 at 100, 300000 at 90 and 180000 at 80,
        // quality 80 is written. PNG ignores quality, so an oversized PNG is encoded eleven times.
        while (os.size() > sumFileLength && options > 0) {
            options -= 10;
            // Clears the buffer so each attempt measures only its own output.
            os.reset();
            result = bitmap.compress(format, options, os);
        }

        File file2 = new File(fileTxt);
        File pathFile = file2.getParentFile();

        if (pathFile != null && !pathFile.exists()) {

            pathFile.mkdirs();

        }
        FileOutputStream fos = null;
        try {
            File file = new File(fileTxt);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);

            os.writeTo(fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Logger.logException(e);
            return false;
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.logException(e);
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Like compressBitmap, but writes the centre-cropped result to targetFile as a quality 75 JPEG
     * and recycles both bitmaps. A decode or save failure gives no signal, because nothing is
     * returned.
     */
    public void compressImageWithLength(String originFile, String targetFile, int compressWidth, int compressHeight) {
        Bitmap sizeBitmap = decodeFile(originFile, compressWidth, compressHeight);
        if (sizeBitmap == null) {
            return;
        }
        Bitmap compressBitmap = cropImageByCenter(sizeBitmap, compressWidth, compressHeight);
        if (compressBitmap == null) {
            return;
        }

        saveBitmapToFile(compressBitmap, targetFile, 75);

        sizeBitmap.recycle();
        if (sizeBitmap != compressBitmap) {
            compressBitmap.recycle();
        }
    }

    /**
     * Returns {width, height} as the photo is shown after EXIF rotation, read from the header
     * without decoding pixels. Returns null for a blank path, a missing file, or either dimension
     * reading as 0.
     */
    public int[] computePhotoWidthAndHeight(String path) {

        if (!StringUtils.isNotBlankString(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {

            return null;
        }

        int[] result = new int[2];
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        int photoDegree = getExifDegrees(path);


        // A 90 or 270 degree orientation means the stored pixels lie sideways, so a stored
        // 4000x3000 photo reports as 3000x4000.
        if (photoDegree == 90 || photoDegree == 270) {
            result[0] = opt.outHeight;
            result[1] = opt.outWidth;
        } else {
            result[0] = opt.outWidth;
            result[1] = opt.outHeight;
        }

        if (result[0] == 0 || result[1] == 0) {

            return null;

        }

        return result;
    }

    /**
     * Measures and lays out the view at the given size, then builds and returns its drawing cache.
     * The drawing cache stays enabled on the view afterwards.
     */
    public Bitmap createBitmap(View view, int screenWidth, int screenHeight) {
        view.measure(screenWidth, screenHeight);
        view.layout(0, 0, screenWidth, screenHeight);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * Allocates a new ARGB_8888 target of the exact requested size and fills it with the centre
     * crop of the source. The source is left untouched and stays with the caller.
     */
    public Bitmap cropImageByCenter(Bitmap bitmap, int reqWidth, int reqHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        cropImageByCenter(bitmap, scaledBitmap);
        return scaledBitmap;
    }

    /**
     * Same as the ARGB_8888 variant but with a 16-bit ARGB_4444 target, which halves memory at the
     * cost of color depth.
     */
    public Bitmap cropImageByCenterARGB4444(Bitmap bitmap, int reqWidth, int reqHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_4444);
        cropImageByCenter(bitmap, scaledBitmap);
        return scaledBitmap;
    }

    /**
     * Fills scaledBitmap with a centre crop of sourceBitmap, using a scale-then-translate matrix
     * instead of a source rectangle. Returns false only when either bitmap is null.
     */
    public boolean cropImageByCenterByMatrix(Bitmap sourceBitmap, Bitmap scaledBitmap) {

        if (sourceBitmap == null || scaledBitmap == null) {
            return false;
        }

        int sWidth = sourceBitmap.getWidth();
        int sHeight = sourceBitmap.getHeight();

        int maxLength = scaledBitmap.getWidth();
        int minLength = scaledBitmap.getHeight();

        // True when the source is relatively wider than the target. In that case the heights are
        // matched and the extra width is split evenly off both sides.
        boolean fitWidth = (sWidth * 1.0 / sHeight) > (maxLength * 1.0 / minLength);

        Canvas transitionCanvas = new Canvas(scaledBitmap);
        transitionCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Clears the old content of the target, so that transparent source pixels do not show
        // whatever was drawn there before.
        transitionCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float ratio;
        float px = 0;
        float py = 0;
        if (fitWidth) {
            ratio = minLength * 1.0f / sHeight;
            // The negative shift centers the scaled image. A 4000x3000 source into 1000x1000 gives
            // ratio 1000/3000 = 0.333 and px = -(1333.3 - 1000)/2 = -166.7.
            px = -(sWidth * ratio - maxLength) / 2;
        } else {
            ratio = maxLength * 1.0f / sWidth;
            py = -(sHeight * ratio - minLength) / 2;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        matrix.postTranslate(px, py);

        transitionCanvas.drawBitmap(sourceBitmap, matrix, new Paint());

        return true;
    }

    /**
     * Sampled decode with the min_floor default mode and the decoder's default color config. See
     * the five-argument overload.
     */
    public Bitmap decodeFile(String srcFile, int reqWidth, int reqHeight) {
        return decodeFile(srcFile, reqWidth, reqHeight, false, decodeMode_default);
    }

    /**
     * Decodes with the EXIF orientation applied, using the default mode and the default color
     * config.
     */
    public Bitmap decodeFileAndRotate(String srcFile, int reqWidth, int reqHeight) {
        return decodeFileAndRotate(srcFile, reqWidth, reqHeight, false, decodeMode_default);
    }

    /**
     * Same as decodeFileAndRotate, but the sample size is not raised by the pixel cap, so the
     * decode keeps more detail for large images.
     */
    public Bitmap decodeFileAndRotateNoLimitMin(String srcFile, int reqWidth, int reqHeight) {
        return decodeFileAndRotateNoLimitMin(srcFile, reqWidth, reqHeight, false, decodeMode_default);
    }

    /**
     * Two-pass decode like decodeFile, except that the sample size comes from
     * getSampleSizeNoLimitMin. Returns null when the path is null or missing, or when the second
     * decode fails or runs out of memory.
     */
    public Bitmap decodeFileNoLimitMin(String srcFile, int reqWidth, int reqHeight, boolean config565, int decodeMode) {

        if (srcFile == null || (!new File(srcFile).exists())) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap result = BitmapFactory.decodeFile(srcFile, options);
        options.inSampleSize = getSampleSizeNoLimitMin(options.outWidth, options.outHeight, reqWidth, reqHeight, decodeMode);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        if (config565) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        try {
            result = BitmapFactory.decodeFile(srcFile, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes at a reduced size and returns a copy rotated by the given angle. The intermediate
     * bitmap is recycled unless createBitmap handed it back unchanged.
     */
    public Bitmap decodeImageBySizeAndRotate(String srcFile, int reqWidth, int reqHeight, int rotate) {
        Bitmap transBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);

        if (rotate / 180 != 0) {
            int temp = reqWidth;
            reqWidth = reqHeight;
            reqHeight = temp;
        }

        Bitmap sizeBitmap = decodeFile(srcFile, reqWidth, reqHeight, false, decodeMode_default);
        if (sizeBitmap == null) {
            return null;
        }

        transBitmap = Bitmap.createBitmap(sizeBitmap, 0, 0, sizeBitmap.getWidth(), sizeBitmap.getHeight(), matrix, true);
        if (transBitmap != sizeBitmap) {
            sizeBitmap.recycle();
        }
        return transBitmap;
    }

    /**
     * Public entry for the sample factor, with the pixel cap from getMinSampleSize applied.
     */
    public int getSampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight, int decodeMode) {
        return getSampleSize(srcWidth, srcHeight, reqWidth, reqHeight, decodeMode, true);
    }

    /**
     * Decodes a drawable resource with the default mode. See the five-argument overload.
     */
    public Bitmap decodeResource(Context context, Integer srcRes, int reqWidth, int reqHeight) {
        return decodeResource(context, srcRes, reqWidth, reqHeight, decodeMode_default);
    }

    /**
     * Draws the centered part of the source that matches the target's aspect ratio and stretches
     * it to fill the whole target. Returns false only when either bitmap is null.
     */
    public boolean cropImageByCenter(Bitmap sourceBitmap, Bitmap scaledBitmap) {
        if (sourceBitmap == null || scaledBitmap == null) {
            return false;
        }

        int sWidth = sourceBitmap.getWidth();
        int sHeight = sourceBitmap.getHeight();

        int dWidth = scaledBitmap.getWidth();
        int dHeight = scaledBitmap.getHeight();

        boolean fitWidth = (sWidth * 1.0 / sHeight) > (dWidth * 1.0 / dHeight);

        Canvas transitionCanvas = new Canvas(scaledBitmap);
        transitionCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        transitionCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int left = 0;
        int top = 0;
        int right = sWidth;
        int bottom = sHeight;

        if (fitWidth) {
            // Integer math trims the sides. A 4000x3000 source into a 1000x1000 target gives left
            // = (4000 - 3000*1000/1000)/2 = 500, so columns 500 to 3500 are kept.
            left = (sWidth - sHeight * dWidth / dHeight) / 2;
            right = sWidth - left;
        } else {
            // Mirror case for a taller source: 3000x4000 into 1000x1000 keeps rows 500 to 3500.
            top = (sHeight - sWidth * dHeight / dWidth) / 2;
            bottom = sHeight - top;
        }

        Rect r1 = new Rect(left, top, right, bottom);
        RectF r2 = new RectF(0, 0, dWidth, dHeight);
        transitionCanvas.drawBitmap(sourceBitmap, r1, r2, new Paint());

        return true;
    }

    /**
     * Same as the core decoder with the decoder's default color config.
     */
    public Bitmap decodeFile(String srcFile, int reqWidth, int reqHeight, int decodeMode) {
        return decodeFile(srcFile, reqWidth, reqHeight, false, decodeMode);
    }

    public Bitmap decodeFileAndRotate(String srcFile, int reqWidth, int reqHeight, boolean config565) {
        return decodeFileAndRotate(srcFile, reqWidth, reqHeight, config565, decodeMode_default);
    }

    /**
     * Core sampled decoder. The first pass reads only the bounds, getSampleSize picks the factor
     * from those bounds and the request, and the second pass decodes the pixels. config565 asks
     * for 16-bit RGB_565, which halves memory and drops alpha.
     */
    public Bitmap decodeFile(String srcFile, int reqWidth, int reqHeight, boolean config565, int decodeMode) {
        if (srcFile == null || !new File(srcFile).exists()) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap. If the second decode throws
        // OutOfMemoryError, the method therefore still returns null.
        Bitmap result = BitmapFactory.decodeFile(srcFile, options);
        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight, decodeMode);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder, allocated on each call.
        options.inTempStorage = new byte[16 * 1024];
        if (config565) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        try {
            result = BitmapFactory.decodeFile(srcFile, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Picks the sample size for the rotated request, then rotates the pixels by the EXIF
     * orientation so the result is upright. Returns null when the decode fails, when EXIF cannot
     * be read (this is logged) or when memory runs out.
     */
    public Bitmap decodeFileAndRotate(String srcFile, int reqWidth, int reqHeight, boolean config565, int decodeMode) {
        Bitmap sizeBitmap = null;
        Bitmap transBitmap = null;
        try {
            ExifInterface exif = new ExifInterface(srcFile);
            int rotateWise = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            int originWidth = reqWidth;
            int originHeight = reqHeight;
            if (rotateWise == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (rotateWise == ExifInterface.ORIENTATION_ROTATE_90) {
                // A quarter turn swaps the axes, so the decode-time request is swapped as well.
                // Asking for 1000x500 on a 90 degree photo samples the stored image against
                // 500x1000.
                matrix.postRotate(90);
                int temp = reqWidth;
                reqWidth = reqHeight;
                reqHeight = temp;
            } else if (rotateWise == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                int temp = reqWidth;
                reqWidth = reqHeight;
                reqHeight = temp;
            }
            // a negative requested size is passed through without swapping
            if (originWidth < 0) {
                reqWidth = originWidth;
            }
            if (originHeight < 0) {
                reqHeight = originHeight;
            }

            sizeBitmap = decodeFile(srcFile, reqWidth, reqHeight, config565, decodeMode);
            if (sizeBitmap == null) {
                return null;
            }
            int sw = sizeBitmap.getWidth();
            int sh = sizeBitmap.getHeight();
            // With config565, an odd width or height loses one pixel before the transform. For
            // 1001x751, the last column and the last row are dropped.
            if (config565) {
                if (sw % 2 != 0) {
                    sw = sw - 1;
                }
                if (sh % 2 != 0) {
                    sh = sh - 1;
                }
            }
            // createBitmap can return the same instance when the matrix is identity and the full
            // bitmap is used. That is why the source is recycled only when a new bitmap comes
            // back.
            transBitmap = Bitmap.createBitmap(sizeBitmap, 0, 0, sw, sh, matrix, true);
            if (transBitmap != sizeBitmap) {
                sizeBitmap.recycle();
            }
        } catch (IOException e) {
            Logger.logException(e);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return transBitmap;
    }

    /**
     * Turns source and requested sizes into a whole-number downsampling factor, and a request of
     * zero or less means no limit on that axis. Each axis ratio is source over request. Floored
     * min modes keep both axes at or above the request, and ceiled max modes keep both at or below
     * it.
     */
    private int getSampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight, int decodeMode, boolean limitMin) {
        double ratio = 1.0f;
        int sampleSize;

        if (reqWidth <= 0) {
            reqWidth = srcWidth;
        }

        if (reqHeight <= 0) {
            reqHeight = srcHeight;
        }

        double wRatio = 0;
        // Equal sizes short-circuit to exactly 1.0. This also covers the zero-or-less case above.
        if (reqWidth == srcWidth) {
            wRatio = 1.0f;
        } else {
            wRatio = srcWidth * 1.0f / reqWidth;
        }

        double hRatio = 0;
        if (reqHeight == srcHeight) {
            hRatio = 1.0f;
        } else {
            hRatio = srcHeight * 1.0f / reqHeight;
        }

        // For 4000x3000 into 1000x1000 the ratios are 4 and 3: min_floor and min_ceil give 3, and
        // max_floor and max_ceil give 4. The round modes add 0.6 and truncate, so 2.3 becomes 2
        // and 2.5 becomes 3.
        switch (decodeMode) {
            case decodeMode_min_floor:
                ratio = Math.floor(Math.min(wRatio, hRatio));
                sampleSize = (int) ratio;
                break;
            case decodeMode_min_round:
                ratio = Math.min(wRatio, hRatio);
                sampleSize = (int) ((float) ratio + 0.6f);
                break;
            case decodeMode_min_ceil:
                ratio = Math.ceil(Math.min(wRatio, hRatio));
                sampleSize = (int) ratio;
                break;
            case decodeMode_max_floor:
                ratio = Math.floor(Math.max(wRatio, hRatio));
                sampleSize = (int) ratio;
                break;
            case decodeMode_max_round:
                ratio = Math.max(wRatio, hRatio);
                sampleSize = (int) ((float) ratio + 0.6f);
                break;
            case decodeMode_max_ceil:
                ratio = Math.ceil(Math.max(wRatio, hRatio));
                sampleSize = (int) ratio;
                break;
            // Any unknown mode falls back to min_floor, the same as decodeMode_default.
            default:
                ratio = Math.floor(Math.min(wRatio, hRatio));
                sampleSize = (int) ratio;
                break;
        }

        // The cap only raises the factor, so for a 4000x3000 source a min_floor result of 1
        // becomes 3. The decoder treats 0 as 1 and rounds other factors down to a power of two.
        if (limitMin) {
            return Math.max(sampleSize, getMinSampleSize(srcWidth, srcHeight));
        } else {
            return Math.max(sampleSize, sampleSize);
        }
    }

    /**
     * Builds a center-crop matrix from plain sizes: scale until the target is fully covered, then
     * shift so the overflow is split evenly. For 1920x1080 into 1000x1000, ratio = 1000/1080 =
     * 0.926 and px = -(1777.8 - 1000)/2 = -388.9.
     */
    public Matrix getCenterCropMatrix(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
        if (srcWidth == 1728 && srcHeight == 960) {
            srcWidth = 1704;
        }
        boolean fitWidth = (srcWidth * 1.0 / srcHeight) > (reqWidth * 1.0 / reqHeight);
        float ratio;
        float px = 0;
        float py = 0;
        if (fitWidth) {
            ratio = reqHeight * 1.0f / srcHeight;
            px = -(srcWidth * ratio - reqWidth) / 2;
        } else {
            ratio = reqWidth * 1.0f / srcWidth;
            py = -(srcHeight * ratio - reqHeight) / 2;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        matrix.postTranslate(px, py);
        return matrix;
    }

    /**
     * Same center-crop matrix, but sized from the bitmap and without any special-case width. Apply
     * it when drawing the bitmap into a reqWidth by reqHeight area.
     */
    public Matrix getCenterCropMatrix(Bitmap bitmap, int reqWidth, int reqHeight) {

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        boolean fitWidth = (srcWidth * 1.0 / srcHeight) > (reqWidth * 1.0 / reqHeight);
        float ratio;
        float px = 0;
        float py = 0;
        if (fitWidth) {
            ratio = reqHeight * 1.0f / srcHeight;
            px = -(srcWidth * ratio - reqWidth) / 2;
        } else {
            ratio = reqWidth * 1.0f / srcWidth;
            py = -(srcHeight * ratio - reqHeight) / 2;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        matrix.postTranslate(px, py);
        return matrix;
    }

    /**
     * Center-fit matrix: scales so the whole bitmap fits inside the target and centers it, leaving
     * empty bands. A 400x200 bitmap into 100x100 gets ratio 0.25 and py = (100 - 50)/2 = 25.
     */
    public Matrix getCenterFitMatrix(Bitmap bitmap, int reqWidth, int reqHeight) {

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        boolean fitWidth = (srcWidth * 1.0 / srcHeight) > (reqWidth * 1.0 / reqHeight);

        float ratio;
        float px = 0;
        float py = 0;
        if (fitWidth) {
            ratio = reqWidth * 1.0f / srcWidth;
            py = (reqHeight - ratio * srcHeight) / 2;
        } else {
            ratio = reqHeight * 1.0f / srcHeight;
            px = (reqWidth - ratio * srcWidth) / 2;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        matrix.postTranslate(px, py);
        return matrix;
    }

    /**
     * Bounds-only decode. The returned options carry outWidth, outHeight and outMimeType but no
     * pixels.
     */
    public BitmapFactory.Options getBitmapOption(String srcFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile, options);
        return options;
    }

    /**
     * Loads the drawable whose id is held in DrawableResIds from the application context's
     * resources.
     */
    public Drawable getDefaultTranslateBg() {
        Resources res = AppContext.INSTANCE.getAppContext().getResources();
        int resId = DrawableResIds.drawableRes;
        Drawable drawable = res.getDrawable(resId);
        return drawable;
    }

    /**
     * Returns the raw EXIF DateTime text. When the tag is absent it falls back to the file's
     * last-modified time in the default locale's date-time format. A file that cannot be read
     * gives an empty string after logging.
     */
    public String getExifDatetime(String photoFilepath) {

        String datetimeString = "";
        try {
            ExifInterface exif = new ExifInterface(photoFilepath);
            datetimeString = exif.getAttribute(ExifInterface.TAG_DATETIME);

            if (datetimeString == null) {
                File f = new File(photoFilepath);
                Date lastModDate = new Date(f.lastModified());
                DateFormat formatter = DateFormat.getDateTimeInstance();
                String date_modify = formatter.format(lastModDate);
                return date_modify;
            }

        } catch (IOException e) {
            Logger.logException(e);
        }
        return datetimeString;
    }


    /**
     * Rotates about the center, then stretches each axis on its own so the result is dstWidth by
     * dstHeight, ignoring aspect ratio. For odd quarter turns the source axes are swapped in the
     * scale: a 400x200 bitmap rotated 90 into 100x300 uses scales 100/200 and 300/400.
     */
    public Bitmap getFitXYImage(Bitmap src, int dstWidth, int dstHeight, int rotateAngle) {
        int sourceWidth = src.getWidth();
        int sourceHeight = src.getHeight();
        Matrix m = new Matrix();
        m.setRotate(rotateAngle, sourceWidth / 2, sourceHeight / 2);

        // An angle that is not a whole quarter turn, such as 45, divides to 0 and takes the
        // unswapped branch.
        if ((rotateAngle / 90) % 2 == 0) {
            m.postScale(dstWidth * 1.0f / sourceWidth, dstHeight * 1.0f / sourceHeight);
        } else {
            m.postScale(dstWidth * 1.0f / sourceHeight, dstHeight * 1.0f / sourceWidth);
        }
        return Bitmap.createBitmap(src, 0, 0, sourceWidth, sourceHeight, m, true);
    }

    /**
     * Returns a new bitmap with corners rounded to an 11 pixel radius. An opaque rounded rectangle
     * is drawn first, then SRC_IN keeps source pixels only where that shape has coverage, so the
     * corners become transparent.
     */
    public Bitmap getRoundCornerBitmap(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 11;

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Rotates about the center and scales uniformly. When the scale is 1 and the angle is a
     * multiple of 360, the same instance is returned, so callers must not recycle the input while
     * they still use the result.
     */
    public Bitmap getScaleImage(Bitmap bitmap, float scale, int rotateAngle) {

        if (scale == 1 && rotateAngle % 360 == 0) {
            return bitmap;
        }

        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        Matrix m = new Matrix();
        m.setRotate(rotateAngle, sourceWidth / 2, sourceHeight / 2);
        m.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, m, true);
    }

    /**
     * Scales so the shorter side becomes shortWidth. An 800x600 bitmap with shortWidth 300 gets
     * scale 0.5 and comes out 400x300 before rotation.
     */
    public Bitmap getShortEdgeImage(Bitmap bitmap, int shortWidth, int rotateAngle) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int sWidth = Math.min(width, height);

        float scale = shortWidth * 1.0f / sWidth;
        return getScaleImage(bitmap, scale, rotateAngle);
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        return !(bitmap == null || bitmap.isRecycled());
    }

    /**
     * Draws the bitmap scaled into a new ARGB_8888 bitmap whose sizes are rounded up, so 101x50 at
     * 0.5 gives 51x25. A ratio of zero or less returns the input itself, and a null or recycled
     * input returns null.
     */
    public Bitmap reSizeBitmap(Bitmap bmp, float ratio) {

        if (bmp == null || bmp.isRecycled()) {
            return null;
        }

        if (ratio <= 0) {
            return bmp;
        }

        int width = (int) Math.ceil(bmp.getWidth() * ratio);
        int height = (int) Math.ceil(bmp.getHeight() * ratio);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        canvas.drawBitmap(bmp, matrix, null);

        return bitmap;
    }

    /**
     * Inserts a PNG entry under DCIM/Camera through MediaStore and streams the bitmap into it at
     * full quality. Returns the compress result, or false when the insert yields no Uri or the
     * stream cannot be opened.
     */
    public boolean saveBitmapToCamera29(Context context, Bitmap bm, String fileName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "This is an image");
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + ".png");
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.Images.ImageColumns.TITLE, fileName + ".png");
        contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = context.getContentResolver();
        Uri insertUri = resolver.insert(external, contentValues);
        if (null != insertUri) {
            OutputStream stream = null;
            try {
                stream = resolver.openOutputStream(insertUri);
                return bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (IOException e) {
                Logger.logException(e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {

                        Logger.logException(e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * JPEG at the given quality.
     */
    public boolean saveBitmapToFile(Bitmap bitmap, String fileTxt, int quality) {
        return saveBitmapToFile(bitmap, fileTxt, quality, Bitmap.CompressFormat.JPEG);
    }


    /**
     * Creates any missing parent directories, then compresses straight into the file. Returns
     * compress's result, or false for a null or recycled bitmap, an empty path, or a file error,
     * which is logged. The stream is closed in finally on every path.
     */
    public boolean saveBitmapToFile(Bitmap bitmap, String fileTxt, int quality, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (TextUtils.isEmpty(fileTxt)) {
            return false;
        }

        File file2 = new File(fileTxt);
        File pathFile = file2.getParentFile();

        if (pathFile != null && !pathFile.exists()) {

            pathFile.mkdirs();

        }
        FileOutputStream fos = null;
        File file = new File(fileTxt);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);

            boolean result = bitmap.compress(format, quality, fos);

            return result;
        } catch (FileNotFoundException e) {

            Logger.logException(e);
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
        return false;

    }

    /**
     * JPEG at quality 50.
     */
    public boolean saveBitmapToFile(Bitmap bitmap, String fileTxt) {
        return saveBitmapToFile(bitmap, fileTxt, 50);
    }

    /**
     * Converts an image to an upright JPEG at quality 90 and returns the path callers should use.
     * An existing target is reused without re-encoding. On any failure, the partly created target
     * is deleted and originPath is returned instead.
     */
    public String transToJpeg(String originPath, String targetPath) {
        Logger.logWithTag(TAG, "transToJpeg originPath :" + originPath + "\n targetPath " + targetPath);
        File targetFile = new File(targetPath);
        Logger.logWithTag(TAG, "transToJpeg " + targetFile.exists());
        if (targetFile.exists()) {
            return targetPath;
        }

        File dir = new File(targetFile.getParent());
        dir.mkdirs();
        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            Logger.logWithTag(TAG, e.getMessage());
            return originPath;
        }

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        option.inTempStorage = new byte[16 * 1024];

        // Decodes with EXIF rotation applied, so the pixels written below are already upright.
        Bitmap bitmap = decodeFileAndRotate(originPath, option.outWidth, option.outHeight);
        if (bitmap == null) {
            targetFile.delete();
            return originPath;
        }

        try {
            FileOutputStream out = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            bitmap.recycle();
        } catch (IOException e) {
            Logger.logException(e);
            targetFile.delete();
            return originPath;
        }
        return targetPath;
    }

    /**
     * Variant of compressImageWithLength that saves the centre crop as a JPEG at the given
     * quality.
     */
    public void compressImageWithLength(String originFile, String targetFile, int compressWidth, int compressHeight, int quality) {
        Bitmap sizeBitmap = decodeFile(originFile, compressWidth, compressHeight);
        if (sizeBitmap == null) {
            return;
        }
        Bitmap compressBitmap = cropImageByCenter(sizeBitmap, compressWidth, compressHeight);
        if (compressBitmap == null) {
            return;
        }

        saveBitmapToFile(compressBitmap, targetFile, quality);

        sizeBitmap.recycle();
        if (sizeBitmap != compressBitmap) {
            compressBitmap.recycle();
        }
    }

    /**
     * Uses an explicit angle instead of the EXIF tag. Only exactly 90, 180 and 270 rotate, and any
     * other angle keeps the identity matrix. There is no catch here, so an OutOfMemoryError from
     * createBitmap reaches the caller.
     */
    public Bitmap decodeFileAndRotate(String srcFile, int reqWidth, int reqHeight, boolean config565, int decodeMode, int rotate) {
        Bitmap sizeBitmap = null;
        Bitmap transBitmap = null;
        Matrix matrix = new Matrix();
        int originWidth = reqWidth;
        int originHeight = reqHeight;
        if (rotate == 90) {
            matrix.postRotate(90);
            int temp = reqWidth;
            reqWidth = reqHeight;
            reqHeight = temp;
        } else if (rotate == 180) {
            matrix.postRotate(180);
        } else if (rotate == 270) {
            matrix.postRotate(270);
            int temp = reqWidth;
            reqWidth = reqHeight;
            reqHeight = temp;
        }
        // a negative requested size is passed through without swapping
        if (originWidth < 0) {
            reqWidth = originWidth;
        }
        if (originHeight < 0) {
            reqHeight = originHeight;
        }

        sizeBitmap = decodeFile(srcFile, reqWidth, reqHeight, config565, decodeMode);
        if (sizeBitmap == null) {
            return null;
        }
        int sw = sizeBitmap.getWidth();
        int sh = sizeBitmap.getHeight();
        if (config565) {
            if (sw % 2 != 0) {
                sw = sw - 1;
            }
            if (sh % 2 != 0) {
                sh = sh - 1;
            }
        }
        transBitmap = Bitmap.createBitmap(sizeBitmap, 0, 0, sw, sh, matrix, true);
        if (transBitmap != sizeBitmap) {
            sizeBitmap.recycle();
        }

        return transBitmap;
    }

    /**
     * Same steps as the EXIF decodeFileAndRotate, but the decode goes through
     * decodeFileNoLimitMin, so the pixel cap does not raise the sample factor.
     */
    public Bitmap decodeFileAndRotateNoLimitMin(String srcFile, int reqWidth, int reqHeight, boolean config565, int decodeMode) {
        Bitmap sizeBitmap = null;
        Bitmap transBitmap = null;
        try {
            ExifInterface exif = new ExifInterface(srcFile);
            int rotateWise = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            int originWidth = reqWidth;
            int originHeight = reqHeight;
            if (rotateWise == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (rotateWise == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                int temp = reqWidth;
                reqWidth = reqHeight;
                reqHeight = temp;
            } else if (rotateWise == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                int temp = reqWidth;
                reqWidth = reqHeight;
                reqHeight = temp;
            }
            // a negative requested size is passed through without swapping
            if (originWidth < 0) {
                reqWidth = originWidth;
            }
            if (originHeight < 0) {
                reqHeight = originHeight;
            }

            sizeBitmap = decodeFileNoLimitMin(srcFile, reqWidth, reqHeight, config565, decodeMode);
            if (sizeBitmap == null) {
                return null;
            }
            int sw = sizeBitmap.getWidth();
            int sh = sizeBitmap.getHeight();
            if (config565) {
                if (sw % 2 != 0) {
                    sw = sw - 1;
                }
                if (sh % 2 != 0) {
                    sh = sh - 1;
                }
            }
            transBitmap = Bitmap.createBitmap(sizeBitmap, 0, 0, sw, sh, matrix, true);
            if (transBitmap != sizeBitmap) {
                sizeBitmap.recycle();
            }
        } catch (IOException e) {
            Logger.logException(e);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return transBitmap;
    }

    /**
     * Two-pass sampled decode of a drawable resource, with the pixel cap applied. srcRes is
     * unboxed, so a null id throws. Returns null when the second decode runs out of memory.
     */
    public Bitmap decodeResource(Context context, Integer srcRes, int reqWidth, int reqHeight, int decodeMode) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap result = BitmapFactory.decodeResource(context.getResources(), srcRes.intValue(), options);
        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight, decodeMode);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            result = BitmapFactory.decodeResource(context.getResources(), srcRes.intValue(), options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * getSampleSize's switch matches these values. 0 to 5 are min and max crossed with floor,
     * round and ceil.
     */
    public static final int decodeMode_min_floor = 0;

    public static final int decodeMode_min_round = 1;

    public static final int decodeMode_min_ceil = 2;

    public static final int decodeMode_max_floor = 3;

    public static final int decodeMode_max_round = 4;

    public static final int decodeMode_max_ceil = 5;

    /**
     * Used by every overload that takes no mode.
     */
    public static final int decodeMode_default = decodeMode_min_floor;

}
