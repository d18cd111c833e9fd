/*
 * Holds the enter and exit animation ids; the private constructor prevents instances.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class Anims {

    private Anims() {
    }

    public static final int enter = R.anim.enter;
    public static final int exit = R.anim.exit;
}
