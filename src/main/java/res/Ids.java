/*
 * View ids for findViewById; as R.id values, they match views only in layouts that declare those
 * ids. The class cannot be instantiated.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class Ids {

    private Ids() {
    }

    public static final int arrow = R.id.arrow;
    public static final int close = R.id.close;
    public static final int next = R.id.next;
    public static final int tabLayout = R.id.tabLayout;
    public static final int tabText = R.id.tabText;
    public static final int title = R.id.title;
    public static final int titleLayout = R.id.titleLayout;
    public static final int topBar = R.id.topBar;
    public static final int viewPager = R.id.viewPager;
}
