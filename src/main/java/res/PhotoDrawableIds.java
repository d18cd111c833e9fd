/*
 * Arrow drawables for two directions and back drawables in elder and normal variants, named in
 * camel case rather than by resource name.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class PhotoDrawableIds {

    private PhotoDrawableIds() {
    }

    public static final int arrowDown = R.drawable.arrow_down;
    public static final int arrowUp = R.drawable.arrow_up;
    public static final int backElder = R.drawable.back_elder;
    public static final int backNormal = R.drawable.back_normal;
}
