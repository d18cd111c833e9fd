/*
 * Holds three view ids copied from R.id under the same names; the private constructor keeps the
 * class from being instantiated.
 */
package cn.galvivo.pgcvideomaker.module_share;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class SdkPrivacyHelper {

    private SdkPrivacyHelper() {
    }

    public static final int iconView = R.id.iconView;
    public static final int rootLayout = R.id.rootLayout;
    public static final int titleView = R.id.titleView;
}
