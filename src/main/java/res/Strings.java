/*
 * Title and description strings for a storage permission prompt, held as ids that getString turns
 * into text.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class Strings {

    private Strings() {
    }

    public static final int storagePermissionDesc = R.string.storagePermissionDesc;
    public static final int storagePermissionTitle = R.string.storagePermissionTitle;
}
