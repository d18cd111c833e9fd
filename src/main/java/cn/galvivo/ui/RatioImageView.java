/*
 * Measures a rounded image view so that one side is derived from the other through a
 * width-to-height ratio. The constructor turns two ratio parts from XML attributes into a single
 * ratio and a mode. onMeasure lets the parent measure first and then replaces either the height or
 * the width.
 */
package cn.galvivo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.ui.dialog.ResStyleable;

/**
 * ClassName    : RatioImageView
 * Function     : 带有宽高比例的自定义View
 */
public class RatioImageView extends RoundRectImageView {
    /**
     * The mode values are compared with the integer read from the ratioMode attribute; any other
     * value keeps the parent's measured size.
     */
    public static int modeByWidth = 0;
    public static int modeByHeight = 1;

    public float whRatio = 1f;
    public int ratioMode;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the attributes are not read, so whRatio stays 1 and ratioMode stays
        // 0 (by width), which gives a square.
        if (this.isInEditMode()) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                ResStyleable.RatioImageView);
        float whRatioWidth = a.getFloat(ResStyleable.RatioImageView_whRatioWidth, 1);
        float whRatioHeight = a.getFloat(ResStyleable.RatioImageView_whRatioHeight, 1);

        //防止分母为0
        whRatioWidth = whRatioWidth > 0 ? whRatioWidth : 1;
        whRatioHeight = whRatioHeight > 0 ? whRatioHeight : 1;

        // For width 16 and height 9, whRatio is about 1.778; a non-positive part has already been
        // replaced by 1.
        whRatio = whRatioWidth * 1f / whRatioHeight;
        ratioMode = a.getInt(ResStyleable.RatioImageView_ratioMode, modeByWidth);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (ratioMode == modeByWidth) {
            // Height follows width: w = 320 with a ratio of 16/9 gives h = 180, with the int cast
            // dropping any fraction.
            h = (int) (w * 1F / whRatio);
        } else if (ratioMode == modeByHeight) {
            // Width follows height: h = 180 with a ratio of 16/9 gives w = 320.
            w = (int) (h * 1F * whRatio);
        }
        setMeasuredDimension(w, h);
    }

    /**
     * No layout is requested here, so the new ratio takes effect only at the next measure pass.
     */
    public void setWhRatio(float whRatio) {
        this.whRatio = whRatio;
    }
}
