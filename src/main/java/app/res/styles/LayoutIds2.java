/*
 * Collects layout ids read from R.layout; unlike view ids, each one names an entire layout file.
 */
package app.res.styles;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class LayoutIds2 {

    private LayoutIds2() {
    }

    public static final int activityAccountSecurity = R.layout.activity_account_security;
    public static final int activity_close_account = R.layout.activity_close_account;
    public static final int dialogMerge = R.layout.dialog_merge;
    /**
     * Field names don't always match the file: ACT_BIND_WX reads activity_bind_wx and
     * LAYOUT_MERGEACCOUNT_DIALOG reads dialog_merge_account, so search by the R name to find a
     * file.
     */
    public static final int ACT_BIND_WX = R.layout.activity_bind_wx;
    public static final int LAYOUT_MERGEACCOUNT_DIALOG = R.layout.dialog_merge_account;
    public static final int activity_verify_phone = R.layout.activity_verify_phone;
}
