/*
 * Holds the title, message and action string ids for the auth result, one set for success and one
 * for failure, each named exactly as its R entry.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class AuthStrings {

    private AuthStrings() {
    }

    public static final int authFailAction = R.string.authFailAction;
    public static final int authFailMessage = R.string.authFailMessage;
    public static final int authFailTitle = R.string.authFailTitle;
    public static final int authSuccessAction = R.string.authSuccessAction;
    public static final int authSuccessMessage = R.string.authSuccessMessage;
    public static final int authSuccessTitle = R.string.authSuccessTitle;
}
