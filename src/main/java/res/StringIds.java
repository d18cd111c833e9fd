package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class StringIds {

    private StringIds() {
    }

    public static final int auth_fail_action = R.string.auth_fail_action;
    public static final int auth_fail_desc = R.string.auth_fail_desc;
    public static final int auth_fail_title = R.string.auth_fail_title;
    public static final int auth_success_action = R.string.auth_success_action;
    public static final int auth_success_desc = R.string.auth_success_desc;
    public static final int auth_success_title = R.string.auth_success_title;
}
