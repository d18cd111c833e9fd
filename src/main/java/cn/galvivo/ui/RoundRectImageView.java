/*
 * Draws the image into an offscreen layer and then erases everything outside a circle or rounded
 * rectangle with a DST_OUT mask layer. An optional stroke border is drawn on top afterwards. Shape
 * choice follows a fixed precedence: isCircle, then a uniform cornerRadius, then the per-corner
 * radii. Paints, rectangles and the path are built lazily in onDraw and cached. onSizeChanged and
 * the stroke setters set them to null so that the next draw rebuilds them.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.ColorRes;
import app.ui.dialog.ResStyleable;

import app.util.DrawUtils;

/**
 * ClassName    : RoundRectImageView
 * Function     : 自定义ImageView
 */
public class RoundRectImageView extends AppCompatImageView {

    public Context context;

    public boolean isCircle = false; //是否是圆形
    public int cornerRadius = 0; //圆角的半径
    public int topLeftRadius = 0; //左上角圆角半径
    public int topRightRadius = 0; //右上角圆角半径
    public int bottomLeftRadius = 0; //左下角圆角半径
    public int bottomRightRadius = 0; //右下角圆角半径

    public float strokeWidth = 0; //边框宽度
    /**
     * The attribute read in setCustomAttributes replaces this value, falling back to the
     * stroke_default colour resource.
     */
    public int strokeColor = -1; //边框颜色

    /**
     * Holds the full-size rectangle in the uniform-corner mask branch and the half-stroke-inset
     * rectangle in the square-border branch. These branches never run in the same draw, so one
     * field serves both.
     */
    public RectF contentRect; //需要绘制圆角的矩形区域(带圆角)
    public RectF borderRect; //需要绘制边框的矩形区域(带圆角)
    /**
     * Holds eight values, an x and y radius for each corner in the order top-left, top-right,
     * bottom-right, bottom-left. It stays null unless at least one corner radius is positive.
     */
    public float[] cornerRadii; //边框区域的四个角的圆角半径
    /**
     * Built on first use by whichever of the mask or border steps runs first, then reused until a
     * size or stroke change clears it.
     */
    public Path clipPath; //需要绘制圆角的区域，或者边框区域

    /**
     * 0 means no background fill is drawn.
     */
    public int backgroundColor = 0; //背景颜色

    public Paint backgroundPaint; //圆角的背景画笔
    public Paint maskPaint; //圆角的蒙板画笔
    public Paint maskClearPaint; //圆角的蒙板的镂空画笔
    public Paint borderPaint; //边框画笔

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomAttributes(attrs);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setCustomAttributes(attrs);
    }

    /**
     * Reads every custom attribute once at construction; corner radii and stroke width arrive as
     * whole pixels from getDimensionPixelSize.
     */
    private void setCustomAttributes(AttributeSet attrs) {
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, ResStyleable.RoundRectImageView);
        cornerRadius = typedArray.getDimensionPixelSize(ResStyleable.RoundRectImageView_cornerRadius, 0);
        isCircle = typedArray.getBoolean(ResStyleable.RoundRectImageView_isCircle, false);
        topLeftRadius = typedArray.getDimensionPixelSize(ResStyleable.RoundRectImageView_topLeftRadius, 0);
        topRightRadius = typedArray.getDimensionPixelSize(ResStyleable.RoundRectImageView_topRightRadius, 0);
        bottomLeftRadius = typedArray.getDimensionPixelSize(ResStyleable.RoundRectImageView_bottomLeftRadius, 0);
        bottomRightRadius = typedArray.getDimensionPixelSize(ResStyleable.RoundRectImageView_bottomRightRadius, 0);

        //组合圆角数据
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
            // The order matches Path.addRoundRect: for example, topLeft 8 and bottomRight 4 give
            // {8,8,0,0,4,4,0,0}.
            cornerRadii = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        }

        backgroundColor = typedArray.getColor(ResStyleable.RoundRectImageView_backgroundColor, 0);

        // The int pixel size is stored in a float field; stroke insets later halve it, so a 3px
        // stroke gives a 1.5px inset.
        strokeWidth = typedArray.getDimensionPixelSize(ResStyleable.RoundRectImageView_strokeWidth, 0);
        strokeColor = typedArray.getColor(ResStyleable.RoundRectImageView_strokeColor, getResources().getColor(ColorRes.stroke_default));
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        //抗锯齿
        canvas.setDrawFilter(DrawUtils.ANTI_ALIAS_FILTER);
        //新建一个单独图层
        int saveLayerFlag = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        //绘制背景颜色(可以设置半透明)
        if (backgroundColor != 0) {
            // The paint keeps the colour from its first draw; changing backgroundColor afterwards
            // does not update it.
            if (backgroundPaint == null) {
                backgroundPaint = new Paint();
                backgroundPaint.setColor(backgroundColor);
            }
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
        }

        //绘制内容
        super.onDraw(canvas);


        //绘制圆角镂空蒙板
        if (isCircle || cornerRadius > 0 || cornerRadii != null) {
            if (maskPaint == null) {
                maskPaint = new Paint();
                //既DST_OUT,取onDraw方法绘制部分的镂空部分
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
            // Restoring this layer composites it with maskPaint's DST_OUT. Wherever the mask is
            // opaque, the image underneath is erased.
            int maskSaveLayerFlag = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), maskPaint, Canvas.ALL_SAVE_FLAG);

            //填充不透明的黑色
            canvas.drawColor(Color.BLACK);

            if (maskClearPaint == null) {
                maskClearPaint = new Paint();
                maskClearPaint.setColor(Color.TRANSPARENT);
                maskClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }

            if (isCircle) {
                //圆形镂空
                float radius = Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2);
                if(strokeWidth > 0){
                    // The hole shrinks by the full stroke width. With radius 40 and stroke 4, the
                    // hole is 36, and the border (drawn at 38, 4 wide) covers 36 to 40.
                    float borderWidth = radius - strokeWidth;
                    canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, borderWidth, maskClearPaint);
                }else{
                    canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, maskClearPaint);
                }
            } else if (cornerRadius > 0) {
                //四个角一起的圆角镂空
                cornerRadius = Math.min(Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2), cornerRadius);
                if (contentRect == null) {
                    // Cached at full size; onSizeChanged clears it so it is rebuilt for new
                    // dimensions.
                    contentRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                }
                canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, maskClearPaint);
            } else if (cornerRadii != null) {
                //四个角不一样的圆角镂空(利用Path)
                if (clipPath == null) {
                    clipPath = new Path();
                    clipPath.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadii, Path.Direction.CCW);
                    clipPath.close();
                }
                canvas.drawPath(clipPath, maskClearPaint);
            }

            // Composites the mask onto the image layer; this must happen before the outer layer is
            // restored.
            canvas.restoreToCount(maskSaveLayerFlag);
        }

        //将图层叠加在View上面
        canvas.restoreToCount(saveLayerFlag);

        //绘制边框
        if (strokeWidth > 0) {
            // Cached with the colour and width of its creation; both setters set it to null so it
            // is rebuilt.
            if (borderPaint == null) {
                borderPaint = new Paint();
                borderPaint.setStrokeWidth(strokeWidth);
                borderPaint.setColor(strokeColor);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setAntiAlias(true);
            }
            if (isCircle) {
                //圆形边框
                float radius = Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2);
                // A stroke is centred on its path, so moving in by half the width keeps it inside
                // the view. Radius 40 with stroke 4 puts the circle at 38, so the stroke covers 36
                // to 40.
                float borderWidth = radius - strokeWidth / 2;
                canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, borderWidth, borderPaint);
            } else if (cornerRadius > 0) {
                //四个角一样的边框
                cornerRadius = Math.min(Math.min(canvas.getWidth() / 2, canvas.getHeight() / 2), cornerRadius);
                if (borderRect == null) {
                    // Inset by half the stroke: a 4px stroke on a 100x60 canvas gives (2, 2, 98,
                    // 58).
                    borderRect = new RectF(strokeWidth / 2, strokeWidth / 2, canvas.getWidth() - strokeWidth / 2, canvas.getHeight() - strokeWidth / 2);
                }
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
            } else if (cornerRadii != null) {
                //四个角不一样的边框
                if (clipPath == null) {
                    clipPath = new Path();
                    clipPath.addRoundRect(new RectF(strokeWidth / 2, strokeWidth / 2, canvas.getWidth() - strokeWidth / 2, canvas.getHeight() - strokeWidth / 2), cornerRadii, Path.Direction.CCW);
                    clipPath.close();
                }
                canvas.drawPath(clipPath, borderPaint);
            } else {
                //四个角都是直角
                if (contentRect == null) {
                    // In this square-corner branch, contentRect is created inset by half the
                    // stroke width.
                    contentRect = new RectF(strokeWidth / 2, strokeWidth / 2, canvas.getWidth() - strokeWidth / 2, canvas.getHeight() - strokeWidth / 2);
                }
                canvas.drawRect(contentRect, borderPaint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The geometry depends on the canvas size and must be rebuilt; the paints do not depend on
        // size and are kept.
        super.onSizeChanged(w, h, oldw, oldh);
        //清空，更新对应的路径
        contentRect = null;
        borderRect = null;
        clipPath = null;
    }

    /**
     * 设置边框的颜色
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        borderPaint = null;
        // postInvalidate schedules a redraw and may be called from any thread.
        postInvalidate();
    }

    /**
     * 设置边框的宽度
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Every cached shape is cleared as well as the paint, because the border and mask insets
        // depend on the stroke width.
        borderPaint = null;
        contentRect = null;
        borderRect = null;
        clipPath = null;
        postInvalidate();
    }


}
