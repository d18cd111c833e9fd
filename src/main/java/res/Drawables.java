/*
 * Pairs of drawable ids for two states of a control (collapsed or expanded, disabled or enabled,
 * elder or normal), plus a loading spinner; callers pick one id per state.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class Drawables {

    private Drawables() {
    }

    public static final int arrowCollapsed = R.drawable.arrow_collapsed;
    public static final int arrowExpanded = R.drawable.arrow_expanded;
    public static final int closeElder = R.drawable.close_elder;
    public static final int closeNormal = R.drawable.close_normal;
    public static final int loading_spinner = R.drawable.loading_spinner;
    public static final int nextDisabled = R.drawable.next_disabled;
    public static final int nextEnabled = R.drawable.next_enabled;
}
