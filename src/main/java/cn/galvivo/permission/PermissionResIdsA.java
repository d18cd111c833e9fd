/*
 * Gives three view ids from the generated R class short constant names for the permission code;
 * the private constructor keeps the holder from being instantiated.
 */
package cn.galvivo.permission;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class PermissionResIdsA {

    private PermissionResIdsA() {
    }

    public static final int firstResId = R.id.id_permission_res_ids_a_first_res_id;
    public static final int secondResId = R.id.id_permission_res_ids_a_second_res_id;
    public static final int thirdResId = R.id.id_permission_res_ids_a_third_res_id;
}
