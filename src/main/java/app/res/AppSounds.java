/*
 * Five raw sound resources under Java names. Each constant is exactly R's id, so renaming a raw
 * file means changing its line here.
 */
package app.res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class AppSounds {

    private AppSounds() {
    }

    public static final int sound1 = R.raw.sound1;
    public static final int sound2 = R.raw.sound2;
    public static final int sound3 = R.raw.sound3;
    public static final int sound4 = R.raw.sound4;
    public static final int sound5 = R.raw.sound5;
}
