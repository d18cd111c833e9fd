/*
 * Holds the layout ids of the auth flow: the start, image and result fragments and the grid item;
 * some names are turned to camelCase.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class AuthLayouts {

    private AuthLayouts() {
    }

    public static final int fragmentAuthResult = R.layout.fragment_auth_result;
    public static final int fragmentAuthStart = R.layout.fragment_auth_start;
    public static final int fragment_auth_image = R.layout.fragment_auth_image;
    public static final int itemAuthGrid = R.layout.item_auth_grid;
}
