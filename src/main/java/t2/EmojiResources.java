/*
 * Two array-resource ids; the arrays' contents are loaded at run time through Resources, not held
 * here.
 */
package t2;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class EmojiResources {

    private EmojiResources() {
    }

    public static final int emoji_codes = R.array.emoji_codes;
    public static final int emojis = R.array.emojis;
}
