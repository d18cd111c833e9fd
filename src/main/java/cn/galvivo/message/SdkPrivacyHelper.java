/*
 * Holds one constant alias of a drawable resource id; it has no behaviour and cannot be
 * instantiated.
 */
package cn.galvivo.message;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class SdkPrivacyHelper {

    private SdkPrivacyHelper() {
    }

    public static final int default_bg = R.drawable.default_bg;
}
