/*
 * Two string resource ids copied from R.string under the same names; the class has no instances.
 */
package evvivo;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class EvvivoStrings {

    private EvvivoStrings() {
    }

    public static final int locationTipMessage = R.string.locationTipMessage;
    public static final int locationTipTitle = R.string.locationTipTitle;
}
