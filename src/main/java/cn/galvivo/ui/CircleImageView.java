/*
 * Draws its image as a circle by painting a clamped BitmapShader through drawCircle instead of the
 * normal ImageView drawing. Every image setter first calls the superclass, then converts the
 * current drawable to sourceBitmap and rebuilds the shader. onDraw scales the shader to the view's
 * smaller side on each draw.
 */
package cn.galvivo.ui;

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

public class CircleImageView extends AppCompatImageView {

    public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;

    // 最原始的图像资源
    public Bitmap sourceBitmap;

    /**
     * Created only once sourceBitmap is non-null. onDraw checks it because setupShader keeps an
     * old shader when the bitmap becomes null.
     */
    public BitmapShader shader;

    public Paint paint;

    public CircleImageView(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
        setupShader();
    }

    /**
     * A BitmapDrawable gives back its own bitmap. A ColorDrawable is drawn into a 2x2 bitmap. Any
     * other drawable uses its intrinsic size, and a non-positive size makes createBitmap throw,
     * which is caught and yields null.
     */
    public final Bitmap drawableToBitmap(Drawable aDrawable) {
        Bitmap bitmap = null;
        if (aDrawable == null) {
            return null;
        }

        if (aDrawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) aDrawable).getBitmap();
        }

        try {
            if (aDrawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, DEFAULT_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight(),
                        DEFAULT_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            aDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            aDrawable.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final void setupShader() {
        if (sourceBitmap == null) {
            return;
        }

        shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public final void updateShaderMatrix() {
        if (sourceBitmap == null) {
            return;
        }

        // The shader is fitted to the smaller view side, which is also the circle's diameter.
        int drawableMinSize = Math.min(getWidth(), getHeight());

        if (drawableMinSize == 0) {
            // the view has no size yet, so there is nothing to scale
            return;
        }

        if ((drawableMinSize != sourceBitmap.getWidth()) || (drawableMinSize != sourceBitmap.getHeight())) {
            Matrix shaderMatrix = new Matrix();
            // Scales by the bitmap width alone. Example: a 200x300 view and a 100x100 bitmap give
            // a minimum of 200 and a ratio of 2.0.
            float ratio = (float) drawableMinSize / (float) sourceBitmap.getWidth();
            shaderMatrix.setScale(ratio, ratio);

            shader.setLocalMatrix(shaderMatrix);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if ((sourceBitmap == null) || (shader == null)) {
            return;
        }

        if ((sourceBitmap.getHeight() == 0) || (sourceBitmap.getWidth() == 0)) {
            return;
        }

        // Recomputed on every draw, so the scale follows size changes without a separate resize
        // hook.
        updateShaderMatrix();

        paint.setShader(shader);

        // 画一个圆圈
        canvas.drawCircle(getWidth() / 2.0f,
                getHeight() / 2.0f,
                Math.min(getWidth() / 2.0f, getHeight() / 2.0f),
                paint);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        sourceBitmap = bitmap;
        setupShader();
    }

    @Override
    public void setImageDrawable(Drawable aDrawable) {
        super.setImageDrawable(aDrawable);

        sourceBitmap = drawableToBitmap(aDrawable);
        setupShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);

        sourceBitmap = drawableToBitmap(getDrawable());
        setupShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        if (uri != null) {
            // Reads the drawable the superclass just loaded from the URI.
            sourceBitmap = drawableToBitmap(getDrawable());
        } else {
            sourceBitmap = null;
        }

        setupShader();
    }
}
