/*
 * Holds a single layout id; the private constructor blocks instances.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ResLayouts {

    private ResLayouts() {
    }

    public static final int h5_topbar = R.layout.h5_topbar;
}
