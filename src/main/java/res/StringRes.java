/*
 * String ids for the login flow: loading, cancel, denial and failure messages, permission prompts,
 * policy text and login labels. They are ids, not text; getString turns them into text for the
 * current locale.
 */
package res;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class StringRes {

    private StringRes() {
    }

    public static final int loading = R.string.loading;
    public static final int login_cancel = R.string.login_cancel;
    public static final int login_denied = R.string.login_denied;
    public static final int login_failed = R.string.login_failed;
    public static final int permissionMessage = R.string.permissionMessage;
    public static final int permissionTitle = R.string.permissionTitle;
    public static final int phoneLogin = R.string.phoneLogin;
    /**
     * Keeps the resource name unchanged, unlike camel-case names such as phoneLogin.
     */
    public static final int phone_login_page_privacy_policy_content = R.string.phone_login_page_privacy_policy_content;
    public static final int please_agree_policy = R.string.please_agree_policy;
    public static final int policy_not_agreed = R.string.policy_not_agreed;
    public static final int privacy_policy = R.string.privacy_policy;
    public static final int user_agreement = R.string.user_agreement;
    public static final int weixinLogin = R.string.weixinLogin;
    public static final int weixin_not_installed = R.string.weixin_not_installed;
}
