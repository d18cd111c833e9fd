/*
 * Two colour ids under their resource names; the class only holds constants and cannot be
 * instantiated.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int auth_clogin_btn = R.color.auth_clogin_btn;
    public static final int white = R.color.white;
}
