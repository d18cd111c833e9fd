/*
 * Names the app's large and small icon drawables in this package; each value is R's own id.
 */
package app.res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class AppDrawables {

    private AppDrawables() {
    }

    public static final int largeIcon = R.drawable.large_icon;
    public static final int smallIcon = R.drawable.small_icon;
}
