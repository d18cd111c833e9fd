/*
 * Gives the permission-tips layout id a name in this package; the value is R's own id.
 */
package app.evvivo;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class EvvivoLayoutRes {

    private EvvivoLayoutRes() {
    }

    public static final int activity_permission_tips = R.layout.activity_permission_tips;
}
