/*
 * Shows a bitmap under a fixed crop frame and lets the user drag and pinch it so the frame covers
 * the wanted part. measureRect sizes the frame to the srcWidth:srcHeight ratio inside the view and
 * builds four dimmed mask rects around it. finalMatrix maps bitmap pixels to view pixels and is
 * derived from the matrix passed to setImage, which is expressed in a source space srcWidth wide;
 * getStandardMatrixBySelf maps back into that space. Every gesture rebuilds finalMatrix from
 * savedMatrix, and when a finger lifts, updateMatrix rescales and re-centres the image against the
 * frame.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.DensityUtils;
import app.util.Logger;
import app.util.PointUtil;

/**
 * 编辑封面时showImageView
 */
public class StudioCoverEditImageView extends View implements View.OnTouchListener {
    public String tag = "StudioCoverEditImageView";


    public Bitmap bitmap;
    public Paint borderPaint;
    public Paint maskPaint;
    public Paint bitmapPaint;
    public int viewWidth, viewHeight;
    /**
     * Read only by adjustScaleToCrop; a value of 0 there skips the scale adjustment.
     */
    public int cropMode = FIT_INSIDE;

    private static final int FILL = 0x01;
    private static final int FIT_INSIDE = 0x02;

    // touch
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    public int touchMode = NONE;
    public PointF downPoint = new PointF();

    public PointF midPoint = new PointF();
    /**
     * Finger distance captured at ACTION_POINTER_DOWN; the zoom factor during a move is the
     * current distance divided by this.
     */
    public float oldSpacing = 1f;

    /**
     * Snapshot of finalMatrix at gesture start; each MOVE resets finalMatrix to it, so offsets and
     * scales are absolute from the start of the gesture, not accumulated.
     */
    public Matrix savedMatrix = new Matrix();
    /**
     * Matrix passed to setImage; getMatrixByStandardMatrix always rebuilds finalMatrix from it,
     * scaled so srcWidth spans the crop frame.
     */
    public Matrix imageMatrix;
    public PointF topLeft;
    public PointF topRight;
    public PointF bottomLeft;
    public PointF bottomRight;
    /**
     * Bitmap corners in bitmap pixels, mapped through a matrix by getMappedBounds to find the
     * image's on-screen bounds; null until initBitmap runs.
     */
    public PointF corners[];

    public static int cropPadding = DensityUtils.dp2px(16.0F);
    /**
     * Crop frame in view pixels, rebuilt by measureRect on every size or source change.
     */
    public Rect cropRect;
    public Rect topMask;
    public Rect bottomMask;
    public Rect leftMask;
    public Rect rightMask;


    public Matrix finalMatrix = new Matrix();


    /**
     * Target size whose ratio shapes the frame and whose width sets the scale between source space
     * and view space.
     */
    public int srcWidth = 640, srcHeight = 640;

    /**
     * 通过初始矩阵，计算出使当前的cropRect "fill"矩形区域的矩阵
     */
    private void getMatrixByStandardMatrix() {
        // Example: frame width 328, srcWidth 640 gives scale 0.5125; imageMatrix is applied first,
        // then scaled and shifted so source point (0,0) lands on the frame's top-left corner.
        float scale = cropRect.width() * 1.0f / srcWidth;
        finalMatrix = new Matrix();
        finalMatrix.postConcat(imageMatrix);
        finalMatrix.postScale(scale, scale);
        Logger.logWithTag(tag, "getMatrixByStandardMatrix scale " + scale + ",left " + cropRect.left + ",top " + cropRect.top);
        finalMatrix.postTranslate(cropRect.left, cropRect.top);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without corners no bounds can be computed, so events are consumed but ignored.
        if (this.corners == null) {
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(finalMatrix);
                downPoint.set(event.getX(), event.getY());
                touchMode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The spacing is stored even if small, but ZOOM starts only above 10 px, so the
                // later ratio never uses a near-zero base.
                oldSpacing = calcFingerSpacing(event);
                if (calcFingerSpacing(event) > 10) {
                    savedMatrix.set(finalMatrix);
                    // This midpoint is the pivot for the pinch and also for the scale snap in
                    // adjustScaleToCrop.
                    calcMidPoint(midPoint, event);
                    touchMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    // Delta is measured from the down point, matching the savedMatrix snapshot
                    // taken there.
                    final float deltaX = event.getX() - downPoint.x;
                    final float deltaY = event.getY() - downPoint.y;
                    float[] offsets = calcTranslateOffset(deltaX, deltaY, this.savedMatrix);
                    finalMatrix.set(savedMatrix); // 从原始坐标开始变换
                    finalMatrix.postTranslate(offsets[0], offsets[1]);

                } else if (touchMode == ZOOM) {
                    float newDist = calcFingerSpacing(event);
                    if (newDist > 10f) {
                        finalMatrix.set(savedMatrix); // 还原matrix
                        // Example: fingers 200 px apart at pointer-down and 300 px now give scale
                        // 1.5 around the midpoint.
                        float scale = (newDist / oldSpacing);
                        finalMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // After any finger lifts, touchMode is NONE, so a remaining finger's moves are
                // ignored until a new ACTION_DOWN.
                touchMode = NONE;
                updateMatrix();
            default:
                break;
        }
        invalidate();
        return true;
    }

    public StudioCoverEditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        setOnTouchListener(this);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#7D000000"));

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setStrokeWidth(DensityUtils.dp2px(3.0F));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

    }

    /**
     * 计算边界问题、缩放比例问题等等
     */
    public float[] calcTranslateOffset(float deltaX, float deltaY, Matrix matrix) {
        // 如果出现边界，则需要对选中区域附近作处理。

        float offsetX = deltaX;
        float offsetY = deltaY;

        // Bounds are taken under the gesture-start matrix, since the offset is applied to that
        // matrix.
        RectF mappedRectF = getMappedBounds(matrix);
        if (mappedRectF.width() > cropRect.width()) { // 图片比裁剪框宽时才允许水平移动
            // Example: image spans 0..400, frame 16..344; dragging +30 would put the left edge at
            // 30, so offsetX becomes 16 and the edge stops at the frame's left side.
            if (mappedRectF.left + deltaX >= cropRect.left) {
                offsetX = cropRect.left - mappedRectF.left;
            } else if (mappedRectF.right + deltaX <= cropRect.right) {
                offsetX = cropRect.right - mappedRectF.right;
            }

        } else {
            // When the image is no wider than the frame, horizontal drag is blocked; updateMatrix
            // centres it on release.
            offsetX = 0;
        }

        // 图片比裁剪框高时才允许竖直移动
        if (mappedRectF.height() > cropRect.height()) {
            if (mappedRectF.top + deltaY > cropRect.top) {
                offsetY = cropRect.top - mappedRectF.top;
            } else if (mappedRectF.bottom + deltaY < cropRect.bottom) {
                offsetY = cropRect.bottom - mappedRectF.bottom;
            }
        } else {
            offsetY = 0;
        }

        return new float[]{offsetX, offsetY};
    }

    /**
     * 按照裁剪模式对matrix的缩放做调整
     */
    public final void adjustScaleToCrop(Matrix matrix) {
        // 0：不调整缩放
        if (cropMode == 0) {
            return;
        }


        RectF mappedRectF = getMappedBounds(matrix);
        // A ratio below 1 means the image is smaller than the frame on that axis.
        float wRatio = mappedRectF.width() * 1.0f / cropRect.width();
        float hRatio = mappedRectF.height() * 1.0f / cropRect.height();
        // True when the image is relatively wider than the frame than it is tall, which picks the
        // axis each mode compares.
        boolean isWiderThanCrop = wRatio >= hRatio;

        // Example: image 164x100 on a 328x328 frame gives wRatio 0.5 and hRatio about 0.305; this
        // branch scales by 2 to 328x200, matching the width and leaving bands above and below.
        if (cropMode == FILL) {
            // 图片类似于fitCenter,完全落在边界内
            if (isWiderThanCrop && mappedRectF.width() < cropRect.width()) {
                matrix.postScale(1f / wRatio, 1f / wRatio, midPoint.x, midPoint.y);

            } else if (!isWiderThanCrop && mappedRectF.height() < cropRect.height()) {

                matrix.postScale(1f / hRatio, 1f / hRatio, midPoint.x, midPoint.y);
            }
        } else if (cropMode == FIT_INSIDE) {
            // Same 164x100 example: scaling by 1/hRatio, about 3.28, gives roughly 538x328, so the
            // image covers the whole frame. Both modes only scale up, because each test requires
            // the image to be smaller than the frame.
            if (isWiderThanCrop && mappedRectF.height() < cropRect.height()) {
                matrix.postScale(1f / hRatio, 1f / hRatio, midPoint.x, midPoint.y);

            } else if (!isWiderThanCrop && mappedRectF.width() < cropRect.width()) {
                matrix.postScale(1f / wRatio, 1f / wRatio, midPoint.x, midPoint.y);
            }
        }
    }

    /**
     * 让矩阵的转换根据cropRect边界合理移动
     */
    public final void adjustTranslationToCrop(Matrix matrix) {
        float adjustX = 0;
        float adjustY = 0;

        RectF mappedRectF = getMappedBounds(matrix);
        // Applied after the scale step, because scaling around midPoint can shift the image off
        // the frame; an image no wider than the frame is centred, and a wider one is pushed back
        // to the nearer edge.
        if (mappedRectF.width() <= cropRect.width()) { // 和crop中心对齐
            adjustX = cropRect.centerX() - mappedRectF.centerX();
        } else {
            if (mappedRectF.left > cropRect.left) { // 移到边界
                adjustX = cropRect.left - mappedRectF.left;
            } else if (mappedRectF.right < cropRect.right) {
                adjustX = cropRect.right - mappedRectF.right;
            }
        }

        if (mappedRectF.height() <= cropRect.height()) {
            adjustY = cropRect.centerY() - mappedRectF.centerY();
        } else {
            if (mappedRectF.top > cropRect.top) {
                adjustY = cropRect.top - mappedRectF.top;
            } else if (mappedRectF.bottom < cropRect.bottom) {
                adjustY = cropRect.bottom - mappedRectF.bottom;
            }
        }

        matrix.postTranslate(adjustX, adjustY);
    }

    public final void updateMatrix() {
        adjustScaleToCrop(finalMatrix);
        adjustTranslationToCrop(finalMatrix);

        invalidate();
    }

    /**
     * 图片四个角点经矩阵变换后的外接矩形
     */
    public final RectF getMappedBounds(Matrix matrix) {
        PointF[] mappedPoints = PointUtil.transformPoints(corners, matrix);
        return PointUtil.boundsOf(mappedPoints);

    }

    /**
     * 设置图片
     */
    public void setImage(Bitmap bitmap, Matrix matrix, int fileWidth, int fileHeight) {
        // The frame must exist for the new source size before initBitmap derives finalMatrix from
        // cropRect's width.
        setSrcSize(fileWidth, fileHeight);
        initBitmap(bitmap, matrix);
    }

    /**
     * 测量裁切矩形
     */
    public final void measureRect() {
        float srcRatio = viewWidth * 1.0f / viewHeight;
        float targetRatio = srcWidth * 1.0f / srcHeight;

        // A view relatively taller than the target gets a frame spanning the padded width;
        // otherwise the frame spans the full height with no padding.
        boolean isCutHeight = srcRatio < targetRatio; // 相对于原图是被切高度，还是切宽度
        int w, h;
        int l, r, t, b;
        if (isCutHeight) {
            // Example: view 1080x1920, source 640x640, padding 48 gives w=984, h=984, t=468,
            // b=1452.
            w = viewWidth - cropPadding * 2;
            // The height is taken from the padded width w, so cropRect keeps the source ratio.
            h = (int) (w * 1.0f / targetRatio);

            l = cropPadding;
            r = viewWidth - cropPadding;
            t = (viewHeight - h) / 2;
            // Mirroring t keeps the frame vertically centred; when the leftover height is odd, the
            // frame comes out one pixel taller than h.
            b = viewHeight - t;
            cropRect = new Rect(l, t, r, b);
            topMask = new Rect(0, 0, viewWidth, t);
            bottomMask = new Rect(0, b, viewWidth, viewHeight);
            leftMask = new Rect(0, t, cropPadding, b);
            rightMask = new Rect(r, t, viewWidth, b);
        } else {
            h = viewHeight;
            // Example: view 1080x600, source 640x640 gives h=600, w=600, l=240, r=840.
            w = (int) (h * 1.0f * targetRatio);
            t = 0;
            b = h;
            l = (viewWidth - w) / 2;
            r = viewWidth - l;
            cropRect = new Rect(l, t, r, b);
            // In this branch topMask and bottomMask cover the strips left and right of the frame.
            topMask = new Rect(0, 0, l, viewHeight);
            bottomMask = new Rect(r, 0, viewWidth, viewHeight);
            leftMask = new Rect(0, t, cropPadding, b);
            rightMask = new Rect(r, 0, viewWidth, b);
        }

        Logger.logWithTag(tag, "measureRect srcRatio " + srcRatio + "\n"
                + " targetRatio " + targetRatio + "\n"
                + " isCutHeight " + isCutHeight + "\n"
                + " w " + w + "\n"
                + " h " + h + "\n"
                + " l " + l + "\n"
                + " r " + r + "\n"
                + " t " + t + "\n"
                + " b " + b);
    }

    public Matrix getFinalMatrix() {
        return finalMatrix;
    }

    /**
     * 获取样本图片上的矩形区域对应的矩阵
     */
    public Matrix getStandardMatrixBySelf() {
        Matrix stand = new Matrix();
        // Inverse of getMatrixByStandardMatrix: shift the frame origin to zero, then scale by
        // srcWidth over frame width, giving a matrix in source space.
        float scale = srcWidth * 1.0f / cropRect.width();
        stand.postConcat(finalMatrix);
        stand.postTranslate(-cropRect.left, -cropRect.top);
        stand.postScale(scale, scale);
        return stand;
    }

    /**
     * 监听器，设置编辑视图的状态和信息
     */
    public interface EditListener {
    }

    public void setListener(EditListener listener) {

    }

    public final void calcMidPoint(PointF midPoint, MotionEvent event) {
        // Only pointers 0 and 1 are used, so extra fingers do not affect the pinch.
        float centerX = (event.getX(0) + event.getX(1)) / 2;
        float centerY = (event.getY(0) + event.getY(1)) / 2;
        midPoint.set(centerX, centerY);
    }

    public final void initBitmap(Bitmap bitmap, Matrix matrix) {
        this.bitmap = bitmap;
        imageMatrix = matrix;
        topLeft = new PointF(0, 0);
        topRight = new PointF(bitmap.getWidth(), 0);
        bottomLeft = new PointF(0, bitmap.getHeight());
        bottomRight = new PointF(bitmap.getWidth(), bitmap.getHeight());
        corners = new PointF[]{topLeft, topRight, bottomLeft, bottomRight};

        // Requires cropRect, which setSrcSize or onSizeChanged provides through measureRect.
        getMatrixByStandardMatrix();
        invalidate();
    }

    public final void setSrcSize(int width, int height) {
        srcWidth = width;
        srcHeight = height;
        measureRect();
    }

    public final float calcFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) return;
        if (bitmap != null) {
            // The bitmap is drawn first so the masks and border sit on top of it.
            canvas.drawBitmap(bitmap, finalMatrix, bitmapPaint); // bitmap
        }
        // Masks stay null until measureRect has run.
        if (topMask != null) {
            canvas.drawRect(topMask, maskPaint);
            canvas.drawRect(bottomMask, maskPaint);
            canvas.drawRect(leftMask, maskPaint);
            canvas.drawRect(rightMask, maskPaint);
            canvas.drawRect(cropRect, borderPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        Logger.logWithTag(tag, "onSizeChanged viewWidth " + viewWidth + ", viewHeight " + viewHeight);

        measureRect();
        if (imageMatrix != null) {
            // finalMatrix is rebuilt from imageMatrix, so drag and zoom adjustments made before a
            // resize are replaced.
            getMatrixByStandardMatrix();
        }
    }

}
