/*
 * Overlays a movable crop box on the view, dimming everything outside it with maskPaint and
 * stroking its outline with borderPaint. setPickBoxType picks the box aspect: 0 gives 3:4, 1 gives
 * 9:16 and 2 gives 16:9. setOffsetX or setOffsetY shifts the box from its default place, and
 * setCropState turns cropping on or off. Each onDraw first runs updatePickBox to decide whether
 * the box moves vertically or sideways, then draws for the current type. Along the way it records
 * the box's leading edge in clipTop, which callers read through getClipTop.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util.DensityUtils;
import app.util.Logger;

public class CropVideoView extends View {
    public String tag = "CropVideoView";
    /**
     * Fills the areas outside the crop box, or the whole view when cropping is off.
     */
    public Paint maskPaint;
    public Paint borderPaint;
    /**
     * pickBoxRect is the box; topMaskRect and bottomMaskRect are the dimmed areas before and after
     * it, which become the left and right areas when the box moves sideways.
     */
    public RectF pickBoxRect = new RectF();
    public RectF topMaskRect = new RectF();
    public RectF bottomMaskRect = new RectF();
    public boolean cropEnabled;

    public boolean moveDirectionY = true; //判断是需要上下还是左右移动
    public int rotation;
    public Context context;

    /**
     * Chooses the draw method in onDraw; any value other than 0, 1 or 2 draws nothing while
     * cropping is on. pickBoxRatio stays 0 until setPickBoxType runs, even though this starts at
     * 1.
     */
    public int pickBoxType = 1;
    public int pickBoxWidth;
    public int pickBoxHeight;
    public boolean layoutReady; //控件初始化完成了
    //获取裁剪的坐标数据（上边距与高度的比值）
    public double clipTop = -1.;
    /**
     * 制作框宽度与高度的比值
     */
    public double pickBoxRatio;

    public double pickBoxScale = -1.;

    /**
     * Returns the box's leading edge as a fraction of the movable dimension: top / height when
     * moveDirectionY is true, left / width otherwise, and -1 while cropping is off. The value is
     * written during onDraw, so it reflects the last drawn frame.
     */
    public double getClipTop() {
        return clipTop;
    }

    public double getPickBoxRatio() {
        return pickBoxRatio;
    }

    /**
     * Pixel shifts of the box from its default place; only the axis chosen by moveDirectionY is
     * used when drawing. The draw methods pin the box at the view edges but leave these values
     * unchanged, so an offset past an edge stays stored.
     */
    public int offsetY;
    public int offsetX;

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        invalidate();
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        invalidate();
    }

    public boolean isMoveDirectionY() {
        return moveDirectionY;
    }

    public CropVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CropVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        this.context = context;
        maskPaint = new Paint();
        borderPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#66000000"));
        borderPaint.setColor(Color.parseColor("#ffffff"));
        borderPaint.setStrokeWidth(DensityUtils.dp2px(1f));
        borderPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setAntiAlias(true);
        borderPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * invalidate makes the next onDraw redraw the mask and recompute clipTop for the new state.
     */
    public void setCropState(boolean enable, int rotation) {
        cropEnabled = enable;
        this.rotation = rotation;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        // The box is sized again on every draw, so a change of view size or pickBoxRatio takes
        // effect without further calls.
        updatePickBox();
        if (cropEnabled) {
            switch (pickBoxType) {
                case 0:
                    drawThreeFourMask(canvas, canvasWidth, canvasHeight);
                    break;
                case 1:
                    drawNineSixteenMask(canvas, canvasWidth, canvasHeight);
                    break;
                case 2:
                    drawLandscapeMask(canvas, canvasWidth, canvasHeight);
                    break;
            }
        } else {
            // With cropping off, the whole view is dimmed and clipTop goes back to -1, its
            // starting value.
            clipTop = -1;
            topMaskRect.set(0, 0, canvasWidth, canvasHeight);
            canvas.drawRect(topMaskRect, maskPaint);
        }
    }

    /**
     * Compares the view's aspect with pickBoxRatio. A wider view gets a full-height box that moves
     * sideways; any other view gets a full-width box that moves up and down. For a 1080 x 2400
     * view at 9:16, 0.45 is not above 0.5625, so the box is 1080 x 1920 and moveDirectionY is
     * true. Equal aspects also take the full-width branch.
     */
    public final void updatePickBox() {
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        if (canvasWidth * 1. / canvasHeight > pickBoxRatio) {
            //用高来计算框的大小
            moveDirectionY = false;
            pickBoxWidth = (int) (pickBoxRatio * canvasHeight);
            pickBoxHeight = canvasHeight;
            pickBoxScale = pickBoxWidth / canvasWidth;
        } else {
            //用宽来计算框的大小
            moveDirectionY = true;
            pickBoxWidth = canvasWidth;
            pickBoxHeight = (int) (canvasWidth / pickBoxRatio);
            pickBoxScale = pickBoxHeight / canvasHeight;
        }
        Logger.logWithTag(tag, "mMoveDirectionY = " + moveDirectionY);
        Logger.logWithTag(tag, "width = " + canvasWidth);
        Logger.logWithTag(tag, "height = " + canvasHeight);
        Logger.logWithTag(tag, "mPickBoxHeight = " + pickBoxHeight);
        Logger.logWithTag(tag, "mPickBoxWidth = " + pickBoxWidth);
        // Set once the box has been sized at least once.
        layoutReady = true;
    }

    /**
     * Draws one of three cases along the movable axis: the box strictly inside the view with masks
     * on both sides, the box pinned at the start edge, or the box pinned at the end edge. For a
     * 1080 x 2400 view moving vertically, the box is 16 * 1080 / 9 = 1920 tall with 240 px above
     * it at offsetY 0. offsetY 100 gives clipTop 340 / 2400, offsetY -300 pins the box at the top
     * with clipTop 0, and offsetY 300 pins it at the bottom with clipTop 479 / 2400.
     */
    public final void drawNineSixteenMask(Canvas canvas, int width, int height) {
        if (moveDirectionY) {
            //上下移动
            int pickBoxHeight = (16 * width) / 9;
            int extraHeight = height - pickBoxHeight;
            int topHeight  = extraHeight / 2;
            int bottomTop = topHeight + pickBoxHeight;
            // An edge touched exactly (top at 0, or bottom at height) falls into the pinned
            // branches.
            if (topHeight + offsetY > 0 && bottomTop + offsetY < height) {
                //计算裁剪起始点
                clipTop = 1. * (topHeight + offsetY) / height;
                topMaskRect.set(0, 0, width, topHeight + offsetY);
                // The box is inset 1dp on the sides that span the full view, which keeps the 1dp
                // stroke inside the view.
                pickBoxRect.set(DensityUtils.dp2px(1f), topHeight + offsetY, width - DensityUtils.dp2px(1f), bottomTop + offsetY);
                bottomMaskRect.set(0, bottomTop + offsetY, width, height);

                canvas.drawRect(topMaskRect, maskPaint);
                canvas.drawRect(bottomMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            } else if (topHeight + offsetY <= 0) {
                //到顶了
                clipTop = 0;
                pickBoxRect.set(DensityUtils.dp2px(1f), 0f, width - DensityUtils.dp2px(1f), pickBoxHeight);
                // A pinned box needs only one mask; here topMaskRect holds the area below the box.
                topMaskRect.set(0, pickBoxHeight, width, height);
                canvas.drawRect(topMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            } else if (bottomTop + offsetY >= height) {
                //到底了
                clipTop = (1. * (extraHeight - 1)) / height;
                bottomMaskRect.set(0f, 0f, width, extraHeight);
                pickBoxRect.set(DensityUtils.dp2px(1f), extraHeight, width - DensityUtils.dp2px(1f), height);
                canvas.drawRect(bottomMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            }
        } else {
            //左右移动
            int pickBoxWidth = 9 * height / 16;
            int extraWidth = width - pickBoxWidth;
            int pickBoxLeft = extraWidth / 2;
            int pickBoxRight = pickBoxLeft + pickBoxWidth;
            if (pickBoxLeft + offsetX > 0 && pickBoxRight + offsetX < width) {
                //计算裁剪起始点
                clipTop = 1. * (pickBoxLeft + offsetX) / width;
                topMaskRect.set(0f, 0f, pickBoxLeft + offsetX, height);
                pickBoxRect.set(pickBoxLeft + offsetX, DensityUtils.dp2px(1f), pickBoxRight + offsetX, height - DensityUtils.dp2px(1f));
                bottomMaskRect.set(pickBoxRight + offsetX, 0f, width, height);

                canvas.drawRect(topMaskRect, maskPaint);
                canvas.drawRect(bottomMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            } else if (pickBoxLeft + offsetX <= 0) {
                //左边到头了
                clipTop = 0;
                pickBoxRect.set(0, DensityUtils.dp2px(1f), pickBoxWidth, height - DensityUtils.dp2px(1f));
                topMaskRect.set(pickBoxWidth, 0, width, height);
                canvas.drawRect(topMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            } else if (pickBoxRight + offsetX >= width) {
                //右边到头了
                clipTop = 1.0 * (extraWidth - 1) / width;
                bottomMaskRect.set(0f, 0f, extraWidth, height);
                pickBoxRect.set(extraWidth, DensityUtils.dp2px(1f), width, height - DensityUtils.dp2px(1f));
                canvas.drawRect(bottomMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            }
        }
    }

    /**
     * Follows the same three cases as drawNineSixteenMask, but with a 16:9 box: its height is
     * width * 9 / 16 when moving vertically, and its width is height * 16 / 9 when moving
     * sideways. For a 1080-wide view the box is 9720 / 16 = 607 px tall.
     */
    public final void drawLandscapeMask(Canvas canvas, int width, int height) {
        if (moveDirectionY) {
            //上下移动
            int pickBoxHeight = (width * 9) / 16;
            int extraHeight = height - pickBoxHeight;
            int topHeight  = extraHeight / 2;
            int bottomTop = topHeight + pickBoxHeight;
            if (topHeight + offsetY > 0 && bottomTop + offsetY < height) {
                //计算裁剪起始点
                clipTop = 1. * (topHeight + offsetY) / height;
                topMaskRect.set(0, 0, width, topHeight + offsetY);
                pickBoxRect.set(DensityUtils.dp2px(1f), topHeight + offsetY, width - DensityUtils.dp2px(1f), bottomTop + offsetY);
                bottomMaskRect.set(0, bottomTop + offsetY, width, height);

                canvas.drawRect(topMaskRect, maskPaint);
                canvas.drawRect(bottomMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            } else if (topHeight + offsetY <= 0) {
                //到顶了
                clipTop = 0;
                pickBoxRect.set(DensityUtils.dp2px(1f), 0f, width - DensityUtils.dp2px(1f), pickBoxHeight);
                topMaskRect.set(0, pickBoxHeight, width, height);
                canvas.drawRect(topMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            } else if (bottomTop + offsetY >= height) {
                //到底了
                clipTop = (1. * (extraHeight - 1)) / height;
                bottomMaskRect.set(0f, 0f, width, extraHeight);
                pickBoxRect.set(DensityUtils.dp2px(1f), extraHeight, width - DensityUtils.dp2px(1f), height);
                canvas.drawRect(bottomMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            }
        } else {
            //左右移动
            int pickBoxWidth = 16 * height / 9;
            int extraWidth = width - pickBoxWidth;
            int pickBoxLeft = extraWidth / 2;
            int pickBoxRight = pickBoxLeft + pickBoxWidth;
            if (pickBoxLeft + offsetX > 0 && pickBoxRight + offsetX < width) {
                //计算裁剪起始点
                clipTop = 1. * (pickBoxLeft + offsetX) / width;
                topMaskRect.set(0f, 0f, pickBoxLeft + offsetX, height);
                pickBoxRect.set(pickBoxLeft + offsetX, DensityUtils.dp2px(1f), pickBoxRight + offsetX, height - DensityUtils.dp2px(1f));
                bottomMaskRect.set(pickBoxRight + offsetX, 0f, width, height);

                canvas.drawRect(topMaskRect, maskPaint);
                canvas.drawRect(bottomMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            } else if (pickBoxLeft + offsetX <= 0) {
                //左边到头了
                clipTop = 0;
                pickBoxRect.set(0, DensityUtils.dp2px(1f), pickBoxWidth, height - DensityUtils.dp2px(1f));
                topMaskRect.set(pickBoxWidth, 0, width, height);
                canvas.drawRect(topMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            } else if (pickBoxRight + offsetX >= width) {
                //右边到头了
                clipTop = 1.0 * (extraWidth - 1) / width;
                bottomMaskRect.set(0f, 0f, extraWidth, height);
                pickBoxRect.set(extraWidth, DensityUtils.dp2px(1f), width, height - DensityUtils.dp2px(1f));
                canvas.drawRect(bottomMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            }
        }
    }

    /**
     * Unlike the other two draw methods, the vertical case does not centre the box: pickBoxHeight
     * holds the spare height, with a quarter of it above the box and three quarters below. For
     * 1080 x 2400, the spare is 2400 - 1440 = 960, so the box spans 240 to 1680. Pinned at the
     * bottom it spans 960 to 2400 with clipTop 960 / 2400. Both end-edge cases here use the spare
     * without subtracting 1.
     */
    public final void drawThreeFourMask(Canvas canvas, int canvasWidth, int canvasHeight) {
        if (!moveDirectionY) {
            //左右移动
            int pickBoxWidth = 3 * canvasHeight / 4;
            int extraWidth = canvasWidth - pickBoxWidth;
            int pickBoxLeft = extraWidth / 2;
            int pickBoxRight = pickBoxLeft + pickBoxWidth;
            if (pickBoxLeft + offsetX > 0 && pickBoxRight + offsetX < canvasWidth) {
                //计算裁剪起始点
                clipTop = 1. * (pickBoxLeft + offsetX) / canvasWidth;
                topMaskRect.set(0f, 0f, pickBoxLeft + offsetX, canvasHeight);
                pickBoxRect.set(pickBoxLeft + offsetX, DensityUtils.dp2px(1f), pickBoxRight + offsetX, canvasHeight - DensityUtils.dp2px(1f));
                bottomMaskRect.set(pickBoxRight + offsetX, 0f, canvasWidth, canvasHeight);

                canvas.drawRect(topMaskRect, maskPaint);
                canvas.drawRect(bottomMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            } else if (pickBoxLeft + offsetX <= 0) {
                //左边到头了
                clipTop = 0;
                pickBoxRect.set(0, DensityUtils.dp2px(1f), pickBoxWidth, canvasHeight - DensityUtils.dp2px(1f));
                topMaskRect.set(pickBoxWidth, 0, canvasWidth, canvasHeight);
                canvas.drawRect(topMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            } else if (pickBoxRight + offsetX >= canvasWidth) {
                //右边到头了
                clipTop = 1.0 * extraWidth / canvasWidth;
                bottomMaskRect.set(0f, 0f, extraWidth, canvasHeight);
                pickBoxRect.set(extraWidth, DensityUtils.dp2px(1f), canvasWidth, canvasHeight - DensityUtils.dp2px(1f));
                canvas.drawRect(bottomMaskRect, maskPaint);
                canvas.drawRect(pickBoxRect, borderPaint);
            }
            // Returning here means the vertical drawing below runs only when moveDirectionY is
            // true.
            return;
        }
        int pickBoxHeight = (int) (canvasHeight - (canvasWidth * 4. / 3.));
        int pickBoxTop = pickBoxHeight / 4;
        // Taking three quarters of the spare off the height leaves a box canvasHeight - 4 *
        // pickBoxTop tall, which is width * 4 / 3 up to rounding.
        int pickBoxBtm = canvasHeight - pickBoxTop * 3;
        if (pickBoxTop + offsetY > 0 && pickBoxBtm + offsetY < canvasHeight) {
            //计算裁剪起始点
            clipTop = 1. * (pickBoxTop + offsetY) / canvasHeight;
            topMaskRect.set(0f, 0f, canvasWidth, pickBoxTop + offsetY);
            pickBoxRect.set(DensityUtils.dp2px(1f), pickBoxTop + offsetY, canvasWidth - DensityUtils.dp2px(1f), pickBoxBtm + offsetY);
            bottomMaskRect.set(0f, pickBoxBtm + offsetY, canvasWidth, canvasHeight);

            canvas.drawRect(topMaskRect, maskPaint);
            canvas.drawRect(pickBoxRect, borderPaint);
            canvas.drawRect(bottomMaskRect, maskPaint);
        } else if (pickBoxTop + offsetY <= 0) {
            clipTop = 0f;
            // Pinned at the top, the box covers everything except the spare height, which is
            // dimmed below it.
            pickBoxRect.set(DensityUtils.dp2px(1f), 0f, canvasWidth - DensityUtils.dp2px(1f), canvasHeight - pickBoxHeight);
            bottomMaskRect.set(0f, canvasHeight - pickBoxHeight, canvasWidth, canvasHeight);

            canvas.drawRect(pickBoxRect, borderPaint);
            canvas.drawRect(bottomMaskRect, maskPaint);
        } else if (pickBoxBtm + offsetY >= canvasHeight) {
            clipTop = (pickBoxHeight * 1.) / canvasHeight;
            topMaskRect.set(0f, 0f, canvasWidth, pickBoxHeight);
            pickBoxRect.set(DensityUtils.dp2px(1f), pickBoxHeight, canvasWidth - DensityUtils.dp2px(1f), canvasHeight);

            canvas.drawRect(topMaskRect, maskPaint);
            canvas.drawRect(pickBoxRect, borderPaint);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Any other value keeps the previous pickBoxRatio. No invalidate is called here, so the new
     * ratio shows at the next draw.
     */
    public void setPickBoxType(int pickBoxType) {
        this.pickBoxType = pickBoxType;
        if (pickBoxType == 0) {
            pickBoxRatio = 3. / 4;
        } else if (pickBoxType == 1) {
            pickBoxRatio = 9. / 16;
        } else if (pickBoxType == 2) {
            pickBoxRatio = 16. / 9;
        }
    }
}
