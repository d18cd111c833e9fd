/*
 * Gives two layout ids from the generated R class short constant names; like its sibling holder,
 * it only holds constants and cannot be instantiated.
 */
package cn.galvivo.permission;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class PermissionResIdsB {

    private PermissionResIdsB() {
    }

    public static final int firstLayoutId = R.layout.layout_permission_res_ids_b_first_layout_id;
    public static final int secondLayoutId = R.layout.layout_permission_res_ids_b_second_layout_id;
}
