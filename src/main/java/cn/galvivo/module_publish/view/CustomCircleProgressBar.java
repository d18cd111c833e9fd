/*
 * Draws a circular progress ring: a full circle in backgroundColor, with an arc in progressColor
 * over it. The arc starts at the angle chosen by direction and sweeps progress / maxProgress of
 * 360 degrees. All values come from XML attributes read once in the constructor, with defaults for
 * any that are absent. onMeasure sizes the view to fit the ring unless the size is exact, and
 * onSizeChanged places the circle and the arc bounds that onDraw uses.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import res.DrawableIds;
import app.util.DensityUtils;

public class CustomCircleProgressBar extends View {
    /**
     * 画笔
     */
    public Paint paint;

    /**
     * 半径
     */
    public float radius;

    /**
     * 进度颜色
     */
    public int progressColor;

    /**
     * 背景色
     */
    public int backgroundColor;

    /**
     * 进度条宽度
     */
    public float strokeWidth;

    /**
     * 进度
     */
    public float progress;

    /**
     * 最大进度
     */
    public float maxProgress;

    /**
     * 圆弧方向
     *
     * @see DirectionEnum
     */
    public int direction;

    /**
     * 圆弧
     */
    public RectF arcRect;

    /**
     * Half the view width, used as both the x and the y of the circle's centre; it is set in
     * onSizeChanged before drawing.
     */
    public int center;

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    //初始化自定义属性
    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The defaults apply when an attribute is absent from XML: radius 30dp, stroke 5dp,
        // progress 0, maxProgress 100 and direction TOP. The TypedArray is recycled only after
        // every value is read.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, DrawableIds.CustomCircleProgressBar, defStyleAttr, 0);
        radius = typedArray.getDimension(DrawableIds.CustomCircleProgressBar_radius, DensityUtils.dp2px(30f));//默认半径
        progressColor = typedArray.getColor(DrawableIds.CustomCircleProgressBar_progressColor, 0xFFF55A45);//由XML的attr属性设置进行默认的颜色
        backgroundColor = typedArray.getColor(DrawableIds.CustomCircleProgressBar_backgroundColor, 0xFFECECEC);//背景颜色
        strokeWidth = typedArray.getDimension(DrawableIds.CustomCircleProgressBar_strokeWidth, DensityUtils.dp2px(5f));//画圆环宽度
        progress = typedArray.getFloat(DrawableIds.CustomCircleProgressBar_progress, 0);//默认百分比
        maxProgress = typedArray.getFloat(DrawableIds.CustomCircleProgressBar_maxProgress, 100);
        direction = typedArray.getInt(DrawableIds.CustomCircleProgressBar_direction, DirectionEnum.TOP.getDirection());
        typedArray.recycle();

        paint = new Paint();
        arcRect = new RectF();
    }

    public synchronized float getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景色圆
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint);

        //绘制进度圆弧
        paint.setColor(progressColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The sweep runs clockwise from the start angle: progress 25 of 100 gives 90 degrees,
        // which with direction TOP runs from the top (270) to the right side.
        canvas.drawArc(arcRect, DirectionEnum.getDegree(direction), progress / maxProgress * 360, false, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any mode other than EXACTLY, AT_MOST included, uses 2 * radius + strokeWidth. That fits
        // the ring because the stroke extends half its width beyond the radius on each side; for
        // example, radius 90 px and stroke 15 px give 195 px.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthComputed;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        //宽度测量模式判断
        if (widthMode == MeasureSpec.EXACTLY) {
            widthComputed = widthSize;
        } else {
            //半径+笔宽
            widthComputed = (int) (radius * 2 + strokeWidth);
        }
        int width = widthComputed;

        int heightComputed;
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //高度测量模式判断
        if (heightMode == MeasureSpec.EXACTLY) {
            heightComputed = heightSize;
        } else {
            heightComputed = (int) (radius * 2 + strokeWidth);
        }
        setMeasuredDimension(width, heightComputed);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Giving arcRect the same centre and radius as the background circle makes the arc lie
        // exactly on the ring.
        this.center = getWidth() / 2;//圆心点居中
        arcRect.set(center - radius, center - radius, center + radius, center + radius);//圆弧定位
    }

    /**
     * 圆弧方向
     */
    public enum DirectionEnum {
        //左边
        LEFT(0, 180),
        //上方
        TOP(1, 270),
        //右边
        RIGHT(2, 0),
        //底部
        BOTTOM(3, 90);
        /**
         * direction is the integer code stored in the attribute. degree is the drawArc start
         * angle, measured clockwise from the right side, so 270 is the top and 90 the bottom.
         */
        private final int direction;
        private final float degree;

        DirectionEnum(int direction, float degree) {
            this.direction = direction;
            this.degree = degree;
        }

        public boolean equalsDescription(int direction) {
            return this.direction == direction;
        }

        public float getDegree() {
            return degree;
        }

        public int getDirection() {
            return direction;
        }

        public static float getDegree(int direction) {
            DirectionEnum directionEnum = getDirection(direction);
            if (directionEnum == null) {
                return 0;
            }
            return directionEnum.getDegree();
        }

        /**
         * Finds the constant by integer code; an unknown code falls back to RIGHT, whose start
         * angle is 0.
         */
        public static DirectionEnum getDirection(int direction) {
            for (DirectionEnum d : DirectionEnum.values()) {
                if (d.equalsDescription(direction)) {
                    return d;
                }
            }
            return RIGHT;
        }
    }
}
