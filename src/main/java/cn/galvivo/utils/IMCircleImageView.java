/*
 * Draws the view's image as a circle. Each setImage* override converts the new image to a Bitmap,
 * and initShader wraps it in an edge-clamped BitmapShader with an anti-aliased Paint. At draw
 * time, updateShaderMatrix scales the shader by the smaller view side over the bitmap width, and
 * onDraw fills a centred circle with that paint instead of calling the base drawing.
 */
package cn.galvivo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import app.util.Logger;

public class IMCircleImageView extends AppCompatImageView {
    public final static Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public Bitmap bitmap;
    public BitmapShader shader;
    public Paint paint;

    public IMCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initShader();
    }

    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = null;
        try {
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so a 2x2 bitmap is enough to hold its
                // single colour.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                // A drawable with a non-positive intrinsic size makes createBitmap throw; the
                // exception is logged and null is returned.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return bitmap;
    }

    public final void initShader() {
        // With no bitmap the old shader stays, but onDraw returns early on a null bitmap, so
        // nothing is drawn.
        if (bitmap == null) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public final void updateShaderMatrix() {
        if (bitmap == null) {
            return;
        }
        final int width = Math.min(getWidth(), getHeight());
        if (width == 0) {
            return;
        }
        if (width != bitmap.getWidth() ||width != bitmap.getHeight()) {
            Matrix scaleMatrix = new Matrix();
            // Example: a 200x200 view and a 100x100 bitmap give a scale of 2, so the bitmap fills
            // the circle's bounding square; only the bitmap width feeds the scale.
            final float scale = width / (float)bitmap.getWidth();
            scaleMatrix.setScale(scale, scale);
            shader.setLocalMatrix(scaleMatrix);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Returning early without super.onDraw leaves the view blank until a non-empty bitmap is
        // set.
        if (bitmap == null || shader == null
                || bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
            return;
        }
        updateShaderMatrix();

        paint.setShader(shader);

        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f,
                Math.min(getWidth() / 2.0f, getHeight() / 2.0f), paint);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        initShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        initShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // getDrawable() is read after super so the conversion uses the drawable the base class
        // just resolved from resId.
        bitmap = drawableToBitmap(getDrawable());
        initShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (uri != null) {
            bitmap = drawableToBitmap(getDrawable());
        } else {
            bitmap = null;
        }
        initShader();
    }
}
