/*
 * Gathers five view ids in one class so callers can use ViewIdRes in place of R. The private
 * constructor stops instances from being made.
 */
package app.util;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ViewIdRes {

    private ViewIdRes() {
    }

    public static final int cancel = R.id.cancel;
    public static final int confirm = R.id.confirm;
    public static final int message = R.id.message;
    public static final int statusBarView = R.id.statusBarView;
    public static final int translucentView = R.id.translucentView;
}
