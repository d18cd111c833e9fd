/*
 * Styleable entries for two custom views, NumberPickerView and rs_RangeSlider. Each int[] is the
 * attribute set a view passes to obtainStyledAttributes along with the AttributeSet from its
 * layout. Each int beside it is an index into the returned TypedArray; e.g.
 * NumberPickerView_vpnp_MaxValue selects the max-value attribute.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class Styleable {

    private Styleable() {
    }

    /**
     * The same array object as R's; the index constants below fit only TypedArrays obtained with
     * this exact array.
     */
    public static final int[] NumberPickerView = R.styleable.NumberPickerView;
    public static final int NumberPickerView_vpnp_BaseValue = R.styleable.NumberPickerView_vpnp_BaseValue;
    public static final int NumberPickerView_vpnp_CountOfShow = R.styleable.NumberPickerView_vpnp_CountOfShow;
    public static final int NumberPickerView_vpnp_ItemHeight = R.styleable.NumberPickerView_vpnp_ItemHeight;
    public static final int NumberPickerView_vpnp_LineColor = R.styleable.NumberPickerView_vpnp_LineColor;
    public static final int NumberPickerView_vpnp_LineThickness = R.styleable.NumberPickerView_vpnp_LineThickness;
    public static final int NumberPickerView_vpnp_MaxValue = R.styleable.NumberPickerView_vpnp_MaxValue;
    public static final int NumberPickerView_vpnp_MinValue = R.styleable.NumberPickerView_vpnp_MinValue;
    public static final int NumberPickerView_vpnp_NormalTextColor = R.styleable.NumberPickerView_vpnp_NormalTextColor;
    public static final int NumberPickerView_vpnp_SelectedTextColor = R.styleable.NumberPickerView_vpnp_SelectedTextColor;
    public static final int NumberPickerView_vpnp_ShowLines = R.styleable.NumberPickerView_vpnp_ShowLines;
    public static final int NumberPickerView_vpnp_TextSize = R.styleable.NumberPickerView_vpnp_TextSize;
    /**
     * A separate attribute set: its indexes refer to positions in this array, not in
     * NumberPickerView's, so the two sets of indexes cannot be mixed.
     */
    public static final int[] rs_RangeSlider = R.styleable.rs_RangeSlider;
    public static final int rs_RangeSlider_rs_barHeight = R.styleable.rs_RangeSlider_rs_barHeight;
    public static final int rs_RangeSlider_rs_highlightColor = R.styleable.rs_RangeSlider_rs_highlightColor;
    /**
     * Thumb drawables are read as references, e.g. getDrawable(index), which returns null when the
     * layout sets none.
     */
    public static final int rs_RangeSlider_rs_leftThumbDrawable = R.styleable.rs_RangeSlider_rs_leftThumbDrawable;
    public static final int rs_RangeSlider_rs_maskColor = R.styleable.rs_RangeSlider_rs_maskColor;
    public static final int rs_RangeSlider_rs_rightThumbDrawable = R.styleable.rs_RangeSlider_rs_rightThumbDrawable;
    public static final int rs_RangeSlider_rs_thumbWidth = R.styleable.rs_RangeSlider_rs_thumbWidth;
}
