/*
 * Names drawable resource ids read from R.drawable, which can go to setImageResource,
 * setBackgroundResource or the placeRes of ImageLoader's helpers. Aapt never assigns 0 to a
 * resource, so each of these counts as a real placeholder there, where 0 means none.
 */
package app.ui.dialog;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class DrawableRes2 {

    /**
     * Private so the class is never instantiated.
     */
    private DrawableRes2() {
    }

    /**
     * PLACEHOLDER, imagePlaceholder and ColorRes.image_placeholder are three different resources:
     * the first two are separate drawables and the last is a color, so they are not
     * interchangeable.
     */
    public static final int PLACEHOLDER = R.drawable.placeholder;
    public static final int bg_dialog_window = R.drawable.bg_dialog_window;
    public static final int bg_login_disabled = R.drawable.bg_login_disabled;
    public static final int bg_login_enabled = R.drawable.bg_login_enabled;
    public static final int bg_separation = R.drawable.bg_separation;
    public static final int bg_separation_first = R.drawable.bg_separation_first;
    /**
     * cancelElder and cancelNormal read cancel_elder and cancel_normal; the field names drop the
     * underscores.
     */
    public static final int cancelElder = R.drawable.cancel_elder;
    public static final int cancelNormal = R.drawable.cancel_normal;
    public static final int checkbox_checked = R.drawable.checkbox_checked;
    public static final int checkbox_unchecked = R.drawable.checkbox_unchecked;
    public static final int clearIcon = R.drawable.clear_icon;
    public static final int default_head = R.drawable.default_head;
    public static final int dialogBackground = R.drawable.dialog_background;
    /**
     * The field name is far from the file name drawable_drawable_res2_first_item_background, so
     * search by the R name to find it.
     */
    public static final int firstItemBackground = R.drawable.drawable_drawable_res2_first_item_background;
    public static final int groupTipBackground = R.drawable.group_tip_background;
    public static final int ic_emoji = R.drawable.ic_emoji;
    public static final int ic_keyboard = R.drawable.ic_keyboard;
    public static final int ic_quick_reply_add = R.drawable.ic_quick_reply_add;
    public static final int ic_video_pause = R.drawable.ic_video_pause;
    public static final int ic_video_play = R.drawable.ic_video_play;
    public static final int ic_video_replay = R.drawable.ic_video_replay;
    public static final int imagePlaceholder = R.drawable.image_placeholder;
    public static final int indicator_normal = R.drawable.indicator_normal;
    public static final int indicator_selected = R.drawable.indicator_selected;
    public static final int login_button_bg = R.drawable.login_button_bg;
    public static final int nav_back = R.drawable.nav_back;
    public static final int popup_background = R.drawable.popup_background;
    public static final int thumbnailDefault = R.drawable.thumbnail_default;
    public static final int thumbnailLoading = R.drawable.thumbnail_loading;
    public static final int windowBackground = R.drawable.window_background;
}
