/*
 * Colour ids for a tab's normal and selected states; the class cannot be instantiated.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class Colors {

    private Colors() {
    }

    public static final int tabNormal = R.color.tabNormal;
    public static final int tabSelected = R.color.tabSelected;
}
