/*
 * Names string resource ids read from R.string. Each int is an id, not text, so it has to go
 * through a Context's getString, or a setText overload that takes a resource id, to show anything.
 */
package app.res.styles;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ResStrings {

    private ResStrings() {
    }

    public static final int BIND_DIALOG_CANCEL = R.string.BIND_DIALOG_CANCEL;
    public static final int BIND_DIALOG_CONFIRM = R.string.BIND_DIALOG_CONFIRM;
    public static final int BIND_DIALOG_MESSAGE = R.string.BIND_DIALOG_MESSAGE;
    public static final int BIND_DIALOG_TITLE = R.string.BIND_DIALOG_TITLE;
    /**
     * LOADING, loading and loadingText are three separate entries; each field resolves only its
     * own.
     */
    public static final int LOADING = R.string.LOADING;
    public static final int cancelText = R.string.cancelText;
    public static final int confirmText = R.string.confirmText;
    public static final int getverify = R.string.getverify;
    public static final int loading = R.string.loading;
    public static final int loadingText = R.string.loadingText;
    public static final int phoneRequiredTip = R.string.phoneRequiredTip;
    public static final int request_failed = R.string.request_failed;
    public static final int tipTitle = R.string.tipTitle;
}
