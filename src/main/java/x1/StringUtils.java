/*
 * Aliases the camera and storage permission prompt strings, a title and a description for each, as
 * int ids for resource lookups.
 */
package x1;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class StringUtils {

    private StringUtils() {
    }

    public static final int camera_permission_desc = R.string.camera_permission_desc;
    public static final int camera_permission_title = R.string.camera_permission_title;
    public static final int storage_permission_desc = R.string.storage_permission_desc;
    public static final int storage_permission_title = R.string.storage_permission_title;
}
