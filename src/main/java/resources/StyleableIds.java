package resources;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class StyleableIds {

    private StyleableIds() {
    }

    public static final int[] CustomCircleProgressBar = R.styleable.CustomCircleProgressBar;
    public static final int CustomCircleProgressBar_backgroundColor = R.styleable.CustomCircleProgressBar_backgroundColor;
    public static final int CustomCircleProgressBar_direction = R.styleable.CustomCircleProgressBar_direction;
    public static final int CustomCircleProgressBar_maxProgress = R.styleable.CustomCircleProgressBar_maxProgress;
    public static final int CustomCircleProgressBar_progress = R.styleable.CustomCircleProgressBar_progress;
    public static final int CustomCircleProgressBar_progressColor = R.styleable.CustomCircleProgressBar_progressColor;
    public static final int CustomCircleProgressBar_radius = R.styleable.CustomCircleProgressBar_radius;
    public static final int CustomCircleProgressBar_strokeWidth = R.styleable.CustomCircleProgressBar_strokeWidth;
    public static final int[] NumberPickerView = R.styleable.NumberPickerView;
    public static final int NumberPickerView_defaultValue = R.styleable.NumberPickerView_defaultValue;
    public static final int NumberPickerView_drawLines = R.styleable.NumberPickerView_drawLines;
    public static final int NumberPickerView_itemHeight = R.styleable.NumberPickerView_itemHeight;
    public static final int NumberPickerView_lineColor = R.styleable.NumberPickerView_lineColor;
    public static final int NumberPickerView_lineGap = R.styleable.NumberPickerView_lineGap;
    public static final int NumberPickerView_maxValue = R.styleable.NumberPickerView_maxValue;
    public static final int NumberPickerView_minValue = R.styleable.NumberPickerView_minValue;
    public static final int NumberPickerView_normalTextColor = R.styleable.NumberPickerView_normalTextColor;
    public static final int NumberPickerView_selectedTextColor = R.styleable.NumberPickerView_selectedTextColor;
    public static final int NumberPickerView_textSize = R.styleable.NumberPickerView_textSize;
    public static final int NumberPickerView_visibleItemCount = R.styleable.NumberPickerView_visibleItemCount;
}
