/*
 * Drawable ids kept under their resource names, except VOICE_OTHER and VOICE_SELF, which are
 * upper-cased. default_avatar and ic_back resolve to the same ids as DrawableIds.defaultAvatar and
 * DrawableIds.icBack. Only constants live here; the private constructor blocks instances.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int VOICE_OTHER = R.drawable.voice_other;
    public static final int VOICE_SELF = R.drawable.voice_self;
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int dot_normal = R.drawable.dot_normal;
    public static final int dot_selected = R.drawable.dot_selected;
    public static final int emoji_empty = R.drawable.emoji_empty;
    public static final int group_icon_placeholder = R.drawable.group_icon_placeholder;
    public static final int group_logo_placeholder = R.drawable.group_logo_placeholder;
    public static final int ic_back = R.drawable.ic_back;
    public static final int ic_back_elder = R.drawable.ic_back_elder;
    public static final int ic_empty = R.drawable.ic_empty;
    public static final int ic_network_error = R.drawable.ic_network_error;
    public static final int system_avatar = R.drawable.system_avatar;
    public static final int tag_background = R.drawable.tag_background;
    /**
     * The voice button's idle and recording looks are two separate drawable ids, one per state.
     */
    public static final int voice_btn_idle = R.drawable.voice_btn_idle;
    public static final int voice_btn_recording = R.drawable.voice_btn_recording;
}
