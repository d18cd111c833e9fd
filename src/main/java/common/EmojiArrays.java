/*
 * Two array resource ids copied from R.array; the private constructor keeps the class from being
 * instantiated.
 */
package common;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class EmojiArrays {

    private EmojiArrays() {
    }

    public static final int codes = R.array.codes;
    public static final int icons = R.array.icons;
}
