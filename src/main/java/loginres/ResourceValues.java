/*
 * Keeps login colours and a dialog background under fixed names. dialogBackground and
 * dialog_background hold the same id, so either name selects the same drawable. The private
 * constructor stops instances.
 */
package loginres;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ResourceValues {

    private ResourceValues() {
    }

    public static final int get_code_disabled = R.color.get_code_disabled;
    public static final int get_code_enabled = R.color.get_code_enabled;
    public static final int login_text_disabled = R.color.login_text_disabled;
    public static final int login_text_enabled = R.color.login_text_enabled;
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int dialog_background = R.drawable.dialog_background;
}
