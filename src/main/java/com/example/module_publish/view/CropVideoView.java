/*
 * Draws a crop selector over a video preview: a translucent mask outside a white-bordered box
 * shaped 3:4, 9:16 or 16:9. Each onDraw first decides from the view size whether the box spans the
 * full width and slides vertically, or spans the full height and slides horizontally. The drawer
 * for pickBoxType then places the box centred, shifted by offsetX or offsetY, and pins it when it
 * would cross an edge. It also stores in clipTop the box's leading edge as a fraction of the view
 * size along the sliding axis. Callers set the shape with setPickBoxType, move the box with
 * setOffsetX or setOffsetY, and read clipTop with isMoveDirectionY. When the box is disabled, the
 * whole view is masked and clipTop becomes -1.
 */
package com.example.module_publish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import toolkit.DialogUtils;
import toolkit.LogUtils2;

public class CropVideoView extends View {

    public String tag = "CropVideoView";

    /**
     * Fill paint for the areas outside the box: black at 0x66 alpha, about 40% opacity.
     */
    public Paint maskPaint;

    /**
     * Stroke paint for the box outline, 1dp wide.
     */
    public Paint borderPaint;

    /**
     * Fraction of the view height when sliding vertically, or of the view width when sliding
     * horizontally. The value -1 means no box is shown.
     */
    public double clipTop = -1;

    public boolean pickBoxEnabled;
    public int pickBoxType = 1;//0:3:4,1:9:16,2:16:9
    /**
     * Box width divided by box height. setPickBoxType keeps it in step with pickBoxType.
     */
    public double pickBoxRatio = 9 / 16.0;
    /**
     * True when the box spans the full width and slides up and down. False when it spans the full
     * height and slides left and right.
     */
    public boolean moveDirectionY = true;
    public int pickBoxHeight;
    public int pickBoxWidth;

    //内外偏移量
    public int offsetX;
    /**
     * Pixel shifts from the centred position; positive values move the box right or down.
     */
    public int offsetY;

    /**
     * These rectangles are reused every frame. When sliding horizontally, topRect and bottomRect
     * hold the left and right masked strips.
     */
    public RectF pickRect = new RectF();
    public RectF topRect = new RectF();
    public RectF bottomRect = new RectF();

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public CropVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CropVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final void initPaints(Context context){
        this.maskPaint = new Paint();
        this.borderPaint = new Paint();
        this.maskPaint.setColor(Color.parseColor("#66000000"));
        this.borderPaint.setColor(Color.parseColor("#ffffff"));
        this.borderPaint.setStrokeWidth(DialogUtils.dpToPx(1));
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.maskPaint.setAntiAlias(true);
        this.borderPaint.setAntiAlias(true);//抗锯齿
        this.maskPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * If the view is wider than the box ratio, the box takes the full height and slides
     * horizontally; otherwise it takes the full width and slides vertically. For a 1080x1920 view,
     * 9:16 gives 0.5625, which is not greater than 0.5625, so the box slides vertically. With 16:9
     * the box is 1080x607. The drawers size the box themselves and read only moveDirectionY from
     * here.
     */
    public final void calculatePickBox(){
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // pickBoxRatio starts at the 9:16 ratio of the default pickBoxType until setPickBoxType is
        // called.
        double current = viewWidth * 1.0/viewHeight;
        // Before layout both sizes are 0, so the ratio is NaN. The comparison is then false, and
        // this branch gives a 0x0 box.
        if(current > pickBoxRatio){//代表pickHeight 偏小了
            moveDirectionY = false;
            pickBoxHeight = viewHeight;
            pickBoxWidth = (int) (pickBoxRatio * viewHeight);
            int widthScale = pickBoxWidth / viewWidth;
        }
        else{//代表pickWidth 偏小了
            moveDirectionY = true;
            pickBoxWidth = viewWidth;
            pickBoxHeight = (int) (viewWidth / pickBoxRatio);
            int heightScale = pickBoxHeight / viewHeight;
        }

        LogUtils2.debug(tag, "mMoveDirectionY = " + moveDirectionY);
        LogUtils2.debug(tag, "width = " + viewWidth);
        LogUtils2.debug(tag, "height = " + viewHeight);
        LogUtils2.debug(tag, "mPickBoxHeight = " + pickBoxHeight);
        LogUtils2.debug(tag, "mPickBoxWidth = " + pickBoxWidth);
    }

    public boolean isMoveDirectionY() {
        return moveDirectionY;
    }

    /**
     * Offsets only trigger a redraw; the drawers pin the box and leave the stored offset as it is.
     * After the box is pinned, further movement past the edge has no visible effect until the
     * offset comes back into range.
     */
    public void setOffsetX(int offset){
        this.offsetX = offset;
        invalidate();
    }

    /**
     * Reflects the most recent frame drawn, so it is current only after a draw.
     */
    public double getClipTop() {
        return clipTop;
    }

    public double getPickBoxRatio() {
        return pickBoxRatio;
    }

    public void setOffsetY(int offset){
        this.offsetY = offset;
        invalidate();
    }

    public void setPickBoxEnabled(boolean enabled, int pickBoxType){
        this.pickBoxEnabled = enabled;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // calculatePickBox runs first so the drawer sees a moveDirectionY that matches the current
        // size and ratio. A pickBoxType outside 0 to 2 draws nothing while the box is enabled.
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        calculatePickBox();

        if(pickBoxEnabled) {
            switch (pickBoxType) {
                case 0:    //3:4
                {
                    drawStandardMask(canvas, viewWidth, viewHeight);
                }

                break;
                case 1: //9:16
                {
                    drawTallMask(canvas, viewWidth, viewHeight);
                }

                break;
                case 2:    //16:9
                {
                    drawWideMask(canvas, viewWidth, viewHeight);
                }

                break;
            }
        }
        else{
            // Disabled means no selection: clipTop is reset and the full view is masked.
            clipTop = -1;
            topRect.set(0, 0, viewWidth, viewHeight);
            canvas.drawRect(topRect, maskPaint);
        }
    }

    /**
     * Horizontal case: the box is three quarters of the height wide. In a 1920x1080 view it is 810
     * wide, with 1110 spare, so it sits 555 in from each side when offsetX is 0, and clipTop is
     * 555/1920, about 0.289.
     */
    public final void drawStandardMask(Canvas canvas, int viewWidth, int viewHeight){
        if(!moveDirectionY){//如果是左右移动
            int realPickBoxWidth = viewHeight * 3/4;
            int temp = viewWidth - realPickBoxWidth;
            int leftSize = temp/2;
            int rightSize = leftSize + realPickBoxWidth;
            if(leftSize + offsetX > 0 && rightSize + offsetX < viewWidth) {//中间显示
                clipTop = (leftSize + offsetX) * 1.0/viewWidth;
                // The box is inset by 1dp on the fixed axis, so the centred border stroke is not
                // cut off at the view edge.
                pickRect.set(leftSize + offsetX,
                        DialogUtils.dpToPx(1),
                        rightSize + offsetX,
                        viewHeight - DialogUtils.dpToPx(1));

                topRect.set(0, 0, leftSize + offsetX, viewHeight);
                bottomRect.set(rightSize + offsetX, 0, viewWidth, viewHeight);
                canvas.drawRect(topRect, maskPaint);
                canvas.drawRect(bottomRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            } else if(leftSize + offsetX <= 0){//选框到达左边
                clipTop = 0;
                pickRect.set(0,
                        DialogUtils.dpToPx(1),
                        realPickBoxWidth,
                        viewHeight - DialogUtils.dpToPx(1));
                topRect.set(realPickBoxWidth, 0, viewWidth, viewHeight);
                canvas.drawRect(topRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            } else if(rightSize + offsetX >= viewWidth) {//选框到达右边
                clipTop = (temp - 1)*1.0/viewWidth;
                bottomRect.set(0, 0, temp, viewHeight);
                pickRect.set(temp,
                        DialogUtils.dpToPx(1),
                        viewWidth,
                        viewHeight -  DialogUtils.dpToPx(1));

                canvas.drawRect(bottomRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            }
            return;
        }
        // Vertical case: the box height is the width times 4/3. The box starts a quarter of the
        // spare height from the top, not at its middle. For 1080x1920 the box is 1440 tall, the
        // spare height is 480, and the box spans 120 to 1560.
        int temp = (int) (viewHeight - (viewWidth * 4.0 / 3.0));
        int topSize = temp/4;
        int bottomSize = viewHeight - topSize * 3;
        if(topSize + offsetY > 0 && bottomSize + offsetY < viewHeight) {//中间显示
            clipTop = (topSize + offsetY) * 1.0/viewHeight;
            topRect.set(0, 0, viewWidth, topSize + offsetY);
            pickRect.set(DialogUtils.dpToPx(1),
                    topSize + offsetY,
                    viewWidth - DialogUtils.dpToPx(1),
                    bottomSize + offsetY);
            bottomRect.set(0, bottomSize + offsetY, viewWidth, viewHeight);
            canvas.drawRect(topRect, maskPaint);
            canvas.drawRect(pickRect, borderPaint);
            canvas.drawRect(bottomRect, maskPaint);
        } else if(topSize + offsetY <= 0) {//选框到达顶部
            clipTop = 0;
            pickRect.set(DialogUtils.dpToPx(1),
                    0,
                    viewWidth - DialogUtils.dpToPx(1),
                    viewHeight - temp);
            bottomRect.set(0, viewHeight - temp, viewWidth, viewHeight);
            canvas.drawRect(pickRect, borderPaint);
            canvas.drawRect(bottomRect, maskPaint);
        } else if(bottomSize + offsetY >= viewHeight){//选框到达底部
            clipTop = temp*1.0/viewHeight;
            topRect.set(0, 0, viewWidth, temp);
            pickRect.set(DialogUtils.dpToPx(1),
                    temp,
                    viewWidth - DialogUtils.dpToPx(1),
                    viewHeight);

            canvas.drawRect(topRect, maskPaint);
            canvas.drawRect(pickRect, borderPaint);
        }
    }

    /**
     * 9:16 box. For a 1080x2340 view the box is 1920 tall, with 210 spare above and below. An
     * offsetY of 100 gives clipTop 310/2340, about 0.132. An offsetY of -300 pins the box at the
     * top with clipTop 0. An offsetY of 300 pins it at the bottom, starting at 420, with clipTop
     * 419/2340.
     */
    public final void drawTallMask(Canvas canvas, int viewWidth, int viewHeight){
        if(moveDirectionY){//如果是上下移动
            int realPickBoxHeight = viewWidth * 16/9;
            int temp = viewHeight - realPickBoxHeight;
            int topSize = temp/2;
            int bottomSize = topSize + realPickBoxHeight;
            if(topSize + offsetY > 0 && bottomSize + offsetY < viewHeight) {//中间显示
                clipTop = (topSize + offsetY) * 1.0/viewHeight;
                topRect.set(0, 0, viewWidth, topSize + offsetY);
                pickRect.set(DialogUtils.dpToPx(1),
                        topSize + offsetY,
                        viewWidth - DialogUtils.dpToPx(1),
                        bottomSize + offsetY);
                bottomRect.set(0, bottomSize + offsetY, viewWidth, viewHeight);
                canvas.drawRect(topRect, maskPaint);
                canvas.drawRect(bottomRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            } else if(topSize + offsetY <= 0) {//选框到达顶部
                clipTop = 0;
                pickRect.set(DialogUtils.dpToPx(1),
                        0,
                        viewWidth - DialogUtils.dpToPx(1),
                        realPickBoxHeight);
                topRect.set(0, realPickBoxHeight, viewWidth, viewHeight);
                canvas.drawRect(topRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            } else if(bottomSize + offsetY >= viewHeight){//选框到达底部
                clipTop = (temp - 1)*1.0/viewHeight;
                bottomRect.set(0, 0, viewWidth, temp);
                pickRect.set(DialogUtils.dpToPx(1),
                        temp,
                        viewWidth - DialogUtils.dpToPx(1),
                        viewHeight);

                canvas.drawRect(bottomRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            }
        }else{
            // Horizontal 9:16: the box width is the height times 9/16, in integer math.
            int realPickBoxWidth = viewHeight * 9/16;
            int temp = viewWidth - realPickBoxWidth;
            int leftSize = temp/2;
            int rightSize = leftSize + realPickBoxWidth;
            if(leftSize + offsetX > 0 && rightSize + offsetX < viewWidth) {//中间显示
                clipTop = (leftSize + offsetX) * 1.0/viewWidth;
                pickRect.set(leftSize + offsetX,
                        DialogUtils.dpToPx(1),
                        rightSize + offsetX,
                        viewHeight - DialogUtils.dpToPx(1));

                topRect.set(0, 0, leftSize + offsetX, viewHeight);
                bottomRect.set(rightSize + offsetX, 0, viewWidth, viewHeight);
                canvas.drawRect(topRect, maskPaint);
                canvas.drawRect(bottomRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            } else if(leftSize + offsetX <= 0){//选框到达左边
                clipTop = 0;
                pickRect.set(0,
                        DialogUtils.dpToPx(1),
                        realPickBoxWidth,
                        viewHeight - DialogUtils.dpToPx(1));
                topRect.set(realPickBoxWidth, 0, viewWidth, viewHeight);
                canvas.drawRect(topRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            } else if(rightSize + offsetX >= viewWidth) {//选框到达右边
                clipTop = (temp - 1)*1.0/viewWidth;
                bottomRect.set(0, 0, temp, viewHeight);
                pickRect.set(temp,
                        DialogUtils.dpToPx(1),
                        viewWidth,
                        viewHeight -  DialogUtils.dpToPx(1));

                canvas.drawRect(bottomRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            }
        }
    }

    /**
     * 16:9 box. In a 1080x1920 view the box is 1080x607, the spare height is 1313, and the box
     * spans 656 to 1263 when offsetY is 0.
     */
    public final void drawWideMask(Canvas canvas, int viewWidth, int viewHeight){
        if(moveDirectionY){//如果是上下移动
            int realPickBoxHeight = viewWidth * 9/16;
            int temp = viewHeight - realPickBoxHeight;
            int topSize = temp/2;
            int bottomSize = topSize + realPickBoxHeight;
            if(topSize + offsetY > 0 && bottomSize + offsetY < viewHeight) {//中间显示
                clipTop = (topSize + offsetY) * 1.0/viewHeight;
                topRect.set(0, 0, viewWidth, topSize + offsetY);
                pickRect.set(DialogUtils.dpToPx(1),
                        topSize + offsetY,
                        viewWidth - DialogUtils.dpToPx(1),
                        bottomSize + offsetY);
                bottomRect.set(0, bottomSize + offsetY, viewWidth, viewHeight);
                canvas.drawRect(topRect, maskPaint);
                canvas.drawRect(bottomRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            } else if(topSize + offsetY <= 0) {//选框到达顶部
                clipTop = 0;
                pickRect.set(DialogUtils.dpToPx(1),
                        0,
                        viewWidth - DialogUtils.dpToPx(1),
                        realPickBoxHeight);
                topRect.set(0, realPickBoxHeight, viewWidth, viewHeight);
                canvas.drawRect(topRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            } else if(bottomSize + offsetY >= viewHeight){//选框到达底部
                clipTop = (temp - 1)*1.0/viewHeight;
                bottomRect.set(0, 0, viewWidth, temp);
                pickRect.set(DialogUtils.dpToPx(1),
                        temp,
                        viewWidth - DialogUtils.dpToPx(1),
                        viewHeight);

                canvas.drawRect(bottomRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            }
        }else{
            // Horizontal 16:9: the box width is the height times 16/9, in integer math.
            int realPickBoxWidth = viewHeight * 16/9;
            int temp = viewWidth - realPickBoxWidth;
            int leftSize = temp/2;
            int rightSize = leftSize + realPickBoxWidth;
            if(leftSize + offsetX > 0 && rightSize + offsetX < viewWidth) {//中间显示
                clipTop = (leftSize + offsetX) * 1.0/viewWidth;
                pickRect.set(leftSize + offsetX,
                        DialogUtils.dpToPx(1),
                        rightSize + offsetX,
                        viewHeight - DialogUtils.dpToPx(1));

                topRect.set(0, 0, leftSize + offsetX, viewHeight);
                bottomRect.set(rightSize + offsetX, 0, viewWidth, viewHeight);
                canvas.drawRect(topRect, maskPaint);
                canvas.drawRect(bottomRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            } else if(leftSize + offsetX <= 0){//选框到达左边
                clipTop = 0;
                pickRect.set(0,
                        DialogUtils.dpToPx(1),
                        realPickBoxWidth,
                        viewHeight - DialogUtils.dpToPx(1));
                topRect.set(realPickBoxWidth, 0, viewWidth, viewHeight);
                canvas.drawRect(topRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            } else if(rightSize + offsetX >= viewWidth) {//选框到达右边
                clipTop = (temp - 1)*1.0/viewWidth;
                bottomRect.set(0, 0, temp, viewHeight);
                pickRect.set(temp,
                        DialogUtils.dpToPx(1),
                        viewWidth,
                        viewHeight - DialogUtils.dpToPx(1));

                canvas.drawRect(bottomRect, maskPaint);
                canvas.drawRect(pickRect, borderPaint);
            }
        }
    }

    /**
     * Any other value still sets pickBoxType but leaves pickBoxRatio unchanged, and onDraw then
     * draws no box. There is no invalidate call here, so the new shape appears at the next draw.
     */
    public void setPickBoxType(int pickBoxType){
        this.pickBoxType = pickBoxType;

        if(pickBoxType == 0){
            pickBoxRatio = 3 / 4.0;
        }
        else if(pickBoxType == 1){
            pickBoxRatio = 9 / 16.0;
        }
        else if(pickBoxType == 2){
            pickBoxRatio = 16 / 9.0;
        }
    }
}
