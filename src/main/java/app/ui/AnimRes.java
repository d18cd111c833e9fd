/*
 * Names anim resource ids read from R.anim. Field names differ from the file names in places, so
 * LOADING reads loading and finishEnter reads finish_enter.
 */
package app.ui;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class AnimRes {

    private AnimRes() {
    }

    public static final int LOADING = R.anim.loading;
    public static final int finishEnter = R.anim.finish_enter;
    public static final int finishExit = R.anim.finish_exit;
    public static final int hold = R.anim.hold;
    public static final int page_bottom_out = R.anim.page_bottom_out;
    public static final int page_up_in = R.anim.page_up_in;
    public static final int popup_enter = R.anim.popup_enter;
}
