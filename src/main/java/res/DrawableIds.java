/*
 * Gathers drawable ids and the styleable entries of CustomCircleProgressBar in one class. The
 * int[] field is the attribute set passed to obtainStyledAttributes. Each CustomCircleProgressBar_
 * int is an index into the TypedArray that call returns, so the two are only meaningful together.
 * defaultAvatar names the same drawable as DrawableRes.default_avatar.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int PLACEHOLDER = R.drawable.placeholder;
    public static final int bg_button_grey = R.drawable.bg_button_grey;
    public static final int bg_button_red_d = R.drawable.bg_button_red_d;
    public static final int defaultAvatar = R.drawable.default_avatar;
    public static final int icBack = R.drawable.ic_back;
    public static final int icBackStart = R.drawable.ic_back_start;
    public static final int icForward = R.drawable.ic_forward;
    public static final int icForwardEnd = R.drawable.ic_forward_end;
    public static final int ic_default_pic = R.drawable.ic_default_pic;
    public static final int ic_shielding = R.drawable.ic_shielding;
    public static final int unreadBackground = R.drawable.unread_background;
    /**
     * The same array object as the R field, not a copy; its order fixes which attribute each index
     * below selects.
     */
    public static final int[] CustomCircleProgressBar = R.styleable.CustomCircleProgressBar;
    /**
     * Indexes like this one read values such as getColor(index, default) from the TypedArray; the
     * default applies when the layout leaves the attribute out.
     */
    public static final int CustomCircleProgressBar_backgroundColor = R.styleable.CustomCircleProgressBar_backgroundColor;
    public static final int CustomCircleProgressBar_direction = R.styleable.CustomCircleProgressBar_direction;
    public static final int CustomCircleProgressBar_maxProgress = R.styleable.CustomCircleProgressBar_maxProgress;
    public static final int CustomCircleProgressBar_progress = R.styleable.CustomCircleProgressBar_progress;
    public static final int CustomCircleProgressBar_progressColor = R.styleable.CustomCircleProgressBar_progressColor;
    public static final int CustomCircleProgressBar_radius = R.styleable.CustomCircleProgressBar_radius;
    public static final int CustomCircleProgressBar_strokeWidth = R.styleable.CustomCircleProgressBar_strokeWidth;
}
