package resources;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class AnimIds {

    private AnimIds() {
    }

    public static final int ENTER_ANIM = R.anim.enter_anim;
    public static final int EXIT_ANIM = R.anim.exit_anim;
    public static final int close_enter = R.anim.close_enter;
    public static final int close_exit = R.anim.close_exit;
}
