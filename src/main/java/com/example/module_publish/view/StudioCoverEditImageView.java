/*
 * Shows a bitmap behind a fixed crop rectangle, masks the area outside it, and lets the user drag
 * and pinch-zoom the image. setImage stores the target size, which rebuilds cropRect from the view
 * size. It then turns a "standard" matrix (in target-size units) into finalMatrix in view pixels;
 * getStandardMatrixBySelf does the reverse. Each gesture edits finalMatrix relative to
 * startMatrix, captured when the gesture starts. When a finger lifts, refreshMatrix enlarges and
 * recenters the image so the crop area stays covered. onSizeChanged recomputes the crop rectangles
 * but does not rebuild finalMatrix.
 */
package com.example.module_publish.view;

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

import tools.GeometryUtils;

public class StudioCoverEditImageView extends View implements View.OnTouchListener {

    public Bitmap bitmap;
    /**
     * Selects the rule in limitScale: BITMAP_FILL_WIDTH skips scale limiting, BITMAP_FILL_HEIGHT
     * fits the image inside the crop, and the default BITMAP_FILL_BOTH_SIDES makes it cover the
     * crop.
     */
    public int cropMode = BITMAP_FILL_BOTH_SIDES;
    /**
     * Holds 0 when no gesture is active, otherwise IMAGE_DRAG or IMAGE_ZOOM.
     */
    public int touchMode = 0;
    /**
     * Maps bitmap pixels to view pixels and is what onDraw uses; initImage replaces the instance,
     * so references taken earlier from getFinalMatrix stop tracking it.
     */
    public Matrix finalMatrix = new Matrix();
    public Matrix sourceMatrix;
    /**
     * Gesture start snapshot, so each move applies the total offset or scale since the gesture
     * began rather than an increment.
     */
    public Matrix startMatrix = new Matrix();
    /**
     * Target output size that sets the crop aspect ratio; the corners use the bitmap's own pixel
     * size instead.
     */
    public int bitmapWidth = 640;
    public int bitmapHeight = 640;
    public int viewWidth;
    public int viewHeight;
    public PointF downPoint = new PointF();
    public PointF topLeft;
    public PointF topRight;
    public PointF bottomLeft;
    public PointF bottomRight;
    /**
     * The bitmap's four corners in its pixel space, mapped through a matrix to find where the
     * image lands on screen.
     */
    public PointF[] corners;
    /**
     * Pinch centre, also used as the pivot when limitScale enlarges the image.
     */
    public PointF midPoint = new PointF();
    public float startDistance = 1.0F;
    /**
     * Together with rightMask, these are the bands outside the crop: above and below it, or left
     * and right of it, depending on which way the view is wider than the target ratio.
     */
    public Rect leftMask;
    public Rect rightMask;
    public Rect cropRect;
    public Paint maskPaint;
    public Paint bitmapPaint;
    public Paint borderPaint;
    public EditListener listener;

    private static final int BITMAP_FILL_BOTH_SIDES = 2;
    private static final int BITMAP_FILL_HEIGHT = 1;
    private static final int BITMAP_FILL_WIDTH = 0;
    private static final int IMAGE_DRAG = 1;
    private static final int IMAGE_ZOOM = 2;

    public StudioCoverEditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            this.setOnTouchListener(this);
            new Paint();
            this.maskPaint = new Paint();
            this.maskPaint.setColor(Color.parseColor("#c0000000"));
            this.bitmapPaint = new Paint();
            this.bitmapPaint.setAntiAlias(true);
            this.borderPaint = new Paint();
            this.borderPaint.setStrokeWidth(3.0F);
            this.borderPaint.setColor(-1);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
        }
    }

    // Limits a drag so the image keeps covering the crop rectangle.
    public float[] clampTranslation(float dX, float dY, Matrix matrix) {
        RectF originRectF = this.getMappedRect(matrix);
        float deltaX = 0.0F;
        // Horizontal movement is allowed only when the image is wider than the crop, and it is cut
        // so no gap opens at either edge; e.g. with crop left 0 and image left -50, a drag of +80
        // becomes +50.
        if (originRectF.width() > (float) this.cropRect.width()) {
            if (originRectF.left + dX >= (float) this.cropRect.left) {
                dX = (float) this.cropRect.left - originRectF.left;
            } else if (originRectF.right + dX <= (float) this.cropRect.right) {
                dX = (float) this.cropRect.right - originRectF.right;
            }
        } else {
            // A narrower image cannot move sideways; centerImage centres it on release.
            dX = 0.0F;
        }

        if (originRectF.height() > (float) this.cropRect.height()) {
            if (originRectF.top + dY > (float) this.cropRect.top) {
                dY = (float) this.cropRect.top - originRectF.top;
            } else if (originRectF.bottom + dY < (float) this.cropRect.bottom) {
                dY = (float) this.cropRect.bottom - originRectF.bottom;
            }
        } else {
            // deltaX is always 0 here, so vertical motion is dropped when the image is not taller
            // than the crop.
            dY = deltaX;
        }

        return new float[]{dX, dY};
    }

    /**
     * Only ever enlarges, since each branch runs only when a side is smaller than the crop, giving
     * a factor above 1. Example crop 100x100, image 80x60: both-sides mode scales by 1/0.6 to
     * about 133x100, while fill-height mode scales by 1/0.8 to 100x75.
     */
    public final void limitScale(Matrix matrix) {
        if (this.cropMode != BITMAP_FILL_WIDTH) {
            RectF mapped = this.getMappedRect(matrix);
            float scaleWidth = 1.0F * mapped.width() / this.cropRect.width();
            float scaleHeight = 1.0F * mapped.height() / this.cropRect.height();
            // True when the image, relative to the crop, is at least as wide as it is high.
            boolean isOverWidth = scaleWidth >= scaleHeight;
            if (this.cropMode == BITMAP_FILL_HEIGHT) {
                if (isOverWidth && mapped.width() < this.cropRect.width()) {
                    matrix.postScale(1.0F / scaleWidth, 1.0F / scaleWidth, this.midPoint.x, this.midPoint.y);
                } else if (!isOverWidth && mapped.height() < this.cropRect.height()) {
                    matrix.postScale(1.0F / scaleHeight, 1.0F / scaleHeight, this.midPoint.x, this.midPoint.y);
                }
            } else if (this.cropMode == BITMAP_FILL_BOTH_SIDES) {
                if (isOverWidth && mapped.height() < this.cropRect.height()) {
                    matrix.postScale(1.0F / scaleHeight, 1.0F / scaleHeight, this.midPoint.x, this.midPoint.y);
                } else if (!isOverWidth && mapped.width() < this.cropRect.width()) {
                    matrix.postScale(1.0F / scaleWidth, 1.0F / scaleWidth, this.midPoint.x, this.midPoint.y);
                }
            }

        }
    }

    /**
     * Centres any dimension not larger than the crop; otherwise shifts the image just enough to
     * close a gap at one edge.
     */
    public final void centerImage(Matrix matrix) {
        float dX = 0.0F;
        float dY = 0.0F;
        RectF mapped = this.getMappedRect(matrix);
        if (mapped.width() <= this.cropRect.width()) {
            dX = this.cropRect.centerX() - mapped.centerX();
        } else if (mapped.left > (float) this.cropRect.left) {
            dX = (float) this.cropRect.left - mapped.left;
        } else if (mapped.right < (float) this.cropRect.right) {
            dX = (float) this.cropRect.right - mapped.right;
        }

        if (mapped.height() <= this.cropRect.height()) {
            dY = (float) this.cropRect.centerY() - mapped.centerY();
        } else if (mapped.top > (float) this.cropRect.top) {
            dY = (float) this.cropRect.top - mapped.top;
        } else if (mapped.bottom < (float) this.cropRect.bottom) {
            dY = (float) this.cropRect.bottom - mapped.bottom;
        }

        matrix.postTranslate(dX, dY);
    }

    public final void refreshMatrix() {
        // Scaling first matters because scaling about midPoint can move the image, and centering
        // afterwards corrects that shift.
        this.limitScale(this.finalMatrix);
        this.centerImage(this.finalMatrix);
        this.invalidate();
    }

    /**
     * Needs corners from initImage; before that it has nothing to map.
     */
    public final RectF getMappedRect(Matrix matrix) {
        PointF[] mappedCorners = GeometryUtils.mapPoints(this.corners, matrix);
        return GeometryUtils.getBounds(mappedCorners);
    }

    public void setImage(Bitmap bitmap, Matrix standardMatrix, int width, int height) {
        this.setBitmapSize(width, height);
        this.initImage(bitmap, standardMatrix);
    }

    // Fits the crop rectangle with the bitmap's aspect ratio into the view and masks the rest.
    public final void updateCropRects() {
        int viewW = this.viewWidth;
        int viewH = this.viewHeight;
        float ratio = (float) this.bitmapWidth * 1.0F / (float) this.bitmapHeight;
        // The view is proportionally taller than the target, so the crop takes the full width.
        // Example: view 1080x1920 and target 640x640 give h=1080, c=420 and crop
        // (0,420,1080,1500), with mask bands above and below.
        if ((float) viewW * 1.0F / (float) viewH < ratio) {
            int h = (int) ((float) viewW * 1.0F / ratio);
            int c = (viewH - h) / 2;
            this.cropRect = new Rect(0, c, viewW, viewH - c);
            this.leftMask = new Rect(0, 0, this.viewWidth, c - 1);
            this.rightMask = new Rect(0, viewH - c + 1, this.viewWidth, this.viewHeight);
        } else {
            int w = (int) ((float) viewH * 1.0F * ratio);
            int c = (viewW - w) / 2;
            this.cropRect = new Rect(c, 0, viewW - c, viewH);
            this.leftMask = new Rect(0, 0, c - 1, this.viewHeight);
            this.rightMask = new Rect(viewW - c + 1, 0, this.viewWidth, this.viewHeight);
        }

    }

    public Matrix getFinalMatrix() {
        return this.finalMatrix;
    }

    /**
     * Inverse of getMatrixByStandardMatrix: removes the crop offset, then rescales from crop
     * pixels to target units; e.g. crop width 1080 and bitmapWidth 640 give s≈0.593.
     */
    public Matrix getStandardMatrixBySelf() {
        Matrix standardMatrix = new Matrix();
        float s = 1.0F * (float) this.bitmapWidth / (float) this.cropRect.width();
        standardMatrix.postConcat(this.finalMatrix);
        standardMatrix.postTranslate(-((float) this.cropRect.left), -((float) this.cropRect.top));
        standardMatrix.postScale(s, s);
        return standardMatrix;
    }

    /**
     * Reads pointers 0 and 1, so it is called only when two pointers are down.
     */
    public final void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2.0F, y / 2.0F);
    }

    public final void initImage(Bitmap bitmap, Matrix standardMatrix) {
        this.bitmap = bitmap;
        this.sourceMatrix = standardMatrix;
        // Corners come from the bitmap's actual pixel size, which may differ from
        // bitmapWidth/bitmapHeight.
        this.topLeft = new PointF(0.0F, 0.0F);
        this.topRight = new PointF((float)bitmap.getWidth(), 0.0F);
        this.bottomLeft = new PointF(0.0F, (float)bitmap.getHeight());
        this.bottomRight = new PointF((float)bitmap.getWidth(), (float)bitmap.getHeight());
        this.corners = new PointF[]{this.topLeft, this.topRight, this.bottomLeft, this.bottomRight};
        this.getMatrixByStandardMatrix();
        this.invalidate();
    }

    public final void setBitmapSize(int width, int height) {
        this.bitmapWidth = width;
        this.bitmapHeight = height;
        this.updateCropRects();
    }

    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) (x * x + y * y));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!this.isInEditMode()) {
            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, this.finalMatrix, this.bitmapPaint);
            }

            // leftMask, rightMask and cropRect are assigned together in updateCropRects, so
            // checking one of them covers all three.
            if (this.leftMask != null) {
                canvas.drawRect(this.leftMask, this.maskPaint);
                canvas.drawRect(this.rightMask, this.maskPaint);
                canvas.drawRect(this.cropRect, this.borderPaint);
            }

        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = this.getMeasuredWidth();
        this.viewHeight = this.getMeasuredHeight();
        this.updateCropRects();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events are consumed but ignored until an image has been set.
        if (this.corners == null) {
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.startMatrix.set(this.finalMatrix);
                this.downPoint.set(event.getX(), event.getY());
                this.touchMode = IMAGE_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The 10-pixel threshold keeps zoom mode from starting when the fingers are almost
                // together, so later scale ratios are not divided by a tiny distance.
                this.startDistance = this.spacing(event);
                if (this.spacing(event) > 10.0F) {
                    // Re-snapshots the matrix so the zoom starts from wherever the drag left the
                    // image.
                    this.startMatrix.set(this.finalMatrix);
                    this.computeMidPoint(this.midPoint, event);
                    this.touchMode = IMAGE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The listener fires on every move in any mode, before the matrix is updated.
                if (this.listener != null) {
                    this.listener.onMatrixChange();
                }

                if (this.touchMode == IMAGE_DRAG) {
                    // The offset is measured from the down point and clamped against the start
                    // matrix, so repeated moves do not compound.
                    float[] translation = this.clampTranslation(event.getX() - this.downPoint.x, event.getY() - this.downPoint.y, this.startMatrix);
                    this.finalMatrix.set(this.startMatrix);
                    this.finalMatrix.postTranslate(translation[0], translation[1]);
                } else if (this.touchMode == IMAGE_ZOOM) {
                    float distance = this.spacing(event);
                    if (distance > 10.0F) {
                        this.finalMatrix.set(this.startMatrix);
                        // Scales by the ratio of the current finger distance to the start distance
                        // about the fixed pinch centre; e.g. 200 to 300 pixels gives 1.5.
                        float s = distance / this.startDistance;
                        this.finalMatrix.postScale(s, s, this.midPoint.x, this.midPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends the gesture; the remaining finger does not drag until a new ACTION_DOWN.
                this.touchMode = 0;
                this.refreshMatrix();
                break;
            case MotionEvent.ACTION_UP:
                this.touchMode = 0;
                this.refreshMatrix();
        }

        this.invalidate();
        return true;
    }

    private void getMatrixByStandardMatrix() {
        // The standard matrix is in target units, so it is scaled to crop width and shifted to the
        // crop's origin; e.g. crop width 1080 at (0,420) with bitmapWidth 640 gives s=1.6875.
        float s = 1.0F * ((float) this.cropRect.width() / 1.0F) / (float) this.bitmapWidth;
        this.finalMatrix = new Matrix();
        this.finalMatrix.postConcat(this.sourceMatrix);
        this.finalMatrix.postScale(s, s);
        this.finalMatrix.postTranslate((float) this.cropRect.left, (float) this.cropRect.top);
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    public interface EditListener {
        void onMatrixChange();
    }
}
