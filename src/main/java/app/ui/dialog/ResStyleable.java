/*
 * Names the styleable arrays and attribute indexes that R generates for the custom attributes of
 * RatioImageView and RoundRectImageView. The int[] fields refer to the same arrays as R, and the
 * int fields are positions in those arrays, not attribute ids.
 */
package app.ui.dialog;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ResStyleable {

    private ResStyleable() {
    }

    /**
     * Pass this array to obtainStyledAttributes; the RatioImageView_ fields below index the
     * TypedArray it returns, e.g. getInt(RatioImageView_ratioMode, fallback).
     */
    public static final int[] RatioImageView = R.styleable.RatioImageView;
    public static final int RatioImageView_ratioMode = R.styleable.RatioImageView_ratioMode;
    public static final int RatioImageView_whRatioHeight = R.styleable.RatioImageView_whRatioHeight;
    public static final int RatioImageView_whRatioWidth = R.styleable.RatioImageView_whRatioWidth;
    /**
     * Indexes such as RoundRectImageView_isCircle are only valid against a TypedArray obtained
     * with the RoundRectImageView array, not the RatioImageView one.
     */
    public static final int[] RoundRectImageView = R.styleable.RoundRectImageView;
    public static final int RoundRectImageView_backgroundColor = R.styleable.RoundRectImageView_backgroundColor;
    public static final int RoundRectImageView_bottomLeftRadius = R.styleable.RoundRectImageView_bottomLeftRadius;
    public static final int RoundRectImageView_bottomRightRadius = R.styleable.RoundRectImageView_bottomRightRadius;
    public static final int RoundRectImageView_cornerRadius = R.styleable.RoundRectImageView_cornerRadius;
    public static final int RoundRectImageView_isCircle = R.styleable.RoundRectImageView_isCircle;
    public static final int RoundRectImageView_strokeColor = R.styleable.RoundRectImageView_strokeColor;
    public static final int RoundRectImageView_strokeWidth = R.styleable.RoundRectImageView_strokeWidth;
    public static final int RoundRectImageView_topLeftRadius = R.styleable.RoundRectImageView_topLeftRadius;
    public static final int RoundRectImageView_topRightRadius = R.styleable.RoundRectImageView_topRightRadius;
}
