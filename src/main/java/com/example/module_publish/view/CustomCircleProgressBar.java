/*
 * A ring progress indicator: a full circle in the background colour, with an arc in the progress
 * colour on top. The arc sweeps progress / maxProgress times 360 degrees from a start angle chosen
 * by direction. Radius, colours, stroke width, progress, maximum and direction come from styled
 * XML attributes, with defaults. onMeasure sizes the view to the ring unless an exact size is
 * given, and onSizeChanged sets the centre and arc bounds that onDraw uses.
 */
package com.example.module_publish.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import resources.StyleableIds;

import toolkit.DialogUtils;

public class CustomCircleProgressBar
        extends View {
    public float radius;
    public int progressColor;
    public int backgroundColor;
    public float strokeWidth; // 画笔的宽度

    public float progress;
    public float maxProgress;

    public int direction;
    public Paint paint;
    public RectF arcRect;
    /**
     * Half the view width, used as both the x and the y of the ring centre. In a view taller than
     * it is wide, the ring therefore sits at the top rather than in the middle.
     */
    public int center;

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.initAttributes(context, attrs, defStyleAttr);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr){
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.CustomCircleProgressBar, defStyleAttr, 0);
        // The defaults are a 30dp radius and a 5dp stroke.
        this.radius = typedArray.getDimension(StyleableIds.CustomCircleProgressBar_radius, DialogUtils.dpToPx(30));
        this.progressColor = typedArray.getColor(StyleableIds.CustomCircleProgressBar_progressColor, 0xFFF55A45); // 默认为橙红色
        this.backgroundColor = typedArray.getColor(StyleableIds.CustomCircleProgressBar_backgroundColor, 0xFFECECEC); // 默认为浅灰色
        this.strokeWidth = typedArray.getDimension(StyleableIds.CustomCircleProgressBar_strokeWidth, DialogUtils.dpToPx(5));
        this.progress = typedArray.getFloat(StyleableIds.CustomCircleProgressBar_progress, 0);
        this.maxProgress = typedArray.getFloat(StyleableIds.CustomCircleProgressBar_maxProgress, 100.0F);
        // Stored as an integer code. The default TOP is code 1, which maps to a start angle of 270
        // degrees, twelve o'clock.
        this.direction = typedArray.getInt(StyleableIds.CustomCircleProgressBar_direction, DirectionEnum.TOP.getDirection());
        typedArray.recycle();

        this.paint = new Paint();
        this.arcRect = new RectF();
    }

    public synchronized float getProgress() {
        return this.progress;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画背景圆
        this.paint.setColor(this.backgroundColor);
        this.paint.setStyle(Paint.Style.STROKE); // 空心圆
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setAntiAlias(true); // 画笔抗锯齿
        canvas.drawCircle(this.center, this.center, this.radius, this.paint);

        // 画进度
        this.paint.setColor(this.progressColor);
        this.paint.setStrokeCap(Paint.Cap.ROUND); // 圆头
        // With progress 25 of 100 and direction TOP, the arc starts at 270 degrees and sweeps 90
        // degrees clockwise, from twelve o'clock to three. A maxProgress of 0 gives a non-finite
        // sweep.
        canvas.drawArc(this.arcRect, DirectionEnum.getDegree(this.direction), (this.progress / this.maxProgress) * 360, false, this.paint); // 负角为逆时针，正角为顺时针
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        // Without an exact size, the view asks for the ring diameter plus one stroke width, so
        // half the stroke fits on each side. A 30dp radius with a 5dp stroke gives 65dp.
        if (modeW == MeasureSpec.EXACTLY)
            w = MeasureSpec.getSize(widthMeasureSpec);
        else
            w = (int) (this.radius * 2 + this.strokeWidth);

        int h;
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        if (modeH == MeasureSpec.EXACTLY)
            h = MeasureSpec.getSize(heightMeasureSpec);
        else
            h = (int) (this.radius * 2 + this.strokeWidth);
        this.setMeasuredDimension(w, h);
    }

    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Recomputed on every size change so the arc follows the new width. The arc rectangle is
        // the circle's bounding square, so the arc lies on the background ring's stroke.
        this.center = getWidth() / 2;
        this.arcRect.set(
                center - radius,
                center - radius,
                center + radius,
                center + radius
        );
    }

    /**
     * Maps direction codes 0 to 3 to start angles in degrees, where 0 is three o'clock and angles
     * grow clockwise.
     */
    public static enum DirectionEnum{
        LEFT(0, 180),
        TOP(1, 270),
        RIGHT(2, 0),
        BOTTOM(3, 90)
        ;

        private final int direction;
        private final float degree;
        DirectionEnum(int direction, float degree){
            this.direction = direction;
            this.degree = degree;
        }

        public boolean equalsDescription(int direction) {
            return this.direction == direction;
        }

        public float getDegree(){
            return this.degree;
        }

        public int getDirection(){
            return this.direction;
        }

        public static float getDegree(int direction){
            DirectionEnum translation = getDirection(direction);
            if(translation == null)
                return 0f;
            else
                return translation.getDegree();
        }

        /**
         * Unknown codes fall back to RIGHT: code 7, for example, starts the arc at 0 degrees,
         * three o'clock.
         */
        public static DirectionEnum getDirection(int direction){
            for (DirectionEnum directionEnum : DirectionEnum.values()) {
                if (directionEnum.equalsDescription(direction)) {
                    return directionEnum;
                }
            }
            return RIGHT;
        }
    }
}
