/*
 * Holds a single drawable id; the class exists only for that constant.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ResDrawables {

    private ResDrawables() {
    }

    public static final int h5_back = R.drawable.h5_back;
}
