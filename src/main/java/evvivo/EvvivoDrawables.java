/*
 * Exposes one drawable id copied from R.drawable; the class cannot be instantiated.
 */
package evvivo;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class EvvivoDrawables {

    private EvvivoDrawables() {
    }

    public static final int defaultShareThumb = R.drawable.default_share_thumb;
}
