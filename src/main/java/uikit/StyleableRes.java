/*
 * Re-exports the styleable ids of the blur image view and the title bar under one uikit class, so
 * view code reads its attributes through these names. Each int[] lists attribute ids, and each int
 * is an index into its array.
 */
package uikit;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class StyleableRes {

    /**
     * No instances: the class only holds static aliases.
     */
    private StyleableRes() {
    }

    /**
     * Passed to obtainStyledAttributes when a blur image view reads its XML attributes; the six
     * ints after it are positions in the returned TypedArray.
     */
    public static final int[] ColorvBlurImageView = R.styleable.ColorvBlurImageView;
    public static final int ColorvBlurImageView_blurEnabled = R.styleable.ColorvBlurImageView_blurEnabled;
    public static final int ColorvBlurImageView_blurMode = R.styleable.ColorvBlurImageView_blurMode;
    public static final int ColorvBlurImageView_blurRadius = R.styleable.ColorvBlurImageView_blurRadius;
    public static final int ColorvBlurImageView_blurSampling = R.styleable.ColorvBlurImageView_blurSampling;
    public static final int ColorvBlurImageView_blurScale = R.styleable.ColorvBlurImageView_blurScale;
    public static final int ColorvBlurImageView_showThumbnail = R.styleable.ColorvBlurImageView_showThumbnail;
    /**
     * The title bar's attribute array. Its thirteen indexed entries below read the TypedArray it
     * yields, so renaming an attribute in the styleable means changing the matching alias here.
     */
    public static final int[] ColorvTitleBar = R.styleable.ColorvTitleBar;
    public static final int ColorvTitleBar_backgroundColor = R.styleable.ColorvTitleBar_backgroundColor;
    public static final int ColorvTitleBar_hideLeft = R.styleable.ColorvTitleBar_hideLeft;
    public static final int ColorvTitleBar_hideRight = R.styleable.ColorvTitleBar_hideRight;
    public static final int ColorvTitleBar_hideSplitLine = R.styleable.ColorvTitleBar_hideSplitLine;
    public static final int ColorvTitleBar_leftOffset = R.styleable.ColorvTitleBar_leftOffset;
    public static final int ColorvTitleBar_leftText = R.styleable.ColorvTitleBar_leftText;
    public static final int ColorvTitleBar_rightBackground = R.styleable.ColorvTitleBar_rightBackground;
    public static final int ColorvTitleBar_rightIcon = R.styleable.ColorvTitleBar_rightIcon;
    public static final int ColorvTitleBar_rightText = R.styleable.ColorvTitleBar_rightText;
    public static final int ColorvTitleBar_rightTextColor = R.styleable.ColorvTitleBar_rightTextColor;
    public static final int ColorvTitleBar_splitLineHeight = R.styleable.ColorvTitleBar_splitLineHeight;
    public static final int ColorvTitleBar_title = R.styleable.ColorvTitleBar_title;
    public static final int ColorvTitleBar_titleTextColor = R.styleable.ColorvTitleBar_titleTextColor;
}
