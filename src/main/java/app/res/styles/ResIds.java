/*
 * Names view ids from R.id as one flat list of static ints, read when the class first loads. The
 * values are plain ints, so nothing stops one from being passed where a layout or string id is
 * expected, and a renamed resource breaks compilation here first. Several names here also appear
 * in ViewIds; where both read the same R entry, they hold the same int.
 */
package app.res.styles;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class ResIds {

    /**
     * Private so the class is never instantiated.
     */
    private ResIds() {
    }

    /**
     * Upper-case names such as BTN_AGREE are separate R entries from camel-case names like
     * btnConfirm; each field reads only the entry on its right.
     */
    public static final int BTN_AGREE = R.id.BTN_AGREE;
    public static final int BTN_CANCEL = R.id.BTN_CANCEL;
    public static final int HEAD_ICON_PHONE_USER = R.id.HEAD_ICON_PHONE_USER;
    public static final int HEAD_ICON_TARGET_USER = R.id.HEAD_ICON_TARGET_USER;
    /**
     * ID_PHONE_USER and tvPhoneUserId are two different entries despite the similar names, and so
     * are the other upper-case and tv-prefixed pairs for the phone and target users.
     */
    public static final int ID_PHONE_USER = R.id.ID_PHONE_USER;
    public static final int ID_TARGET_USER = R.id.ID_TARGET_USER;
    public static final int MERGE_HINT = R.id.MERGE_HINT;
    public static final int MERGE_TIP = R.id.MERGE_TIP;
    public static final int MERGE_TITLE = R.id.MERGE_TITLE;
    public static final int NAME_PHONE_USER = R.id.NAME_PHONE_USER;
    public static final int NAME_TARGET_USER = R.id.NAME_TARGET_USER;
    /**
     * Same entry as ViewIds.back, so both fields hold the same int.
     */
    public static final int back = R.id.back;
    /**
     * back, back_container and back_text are three separate entries, as are the close, more and
     * share triples below.
     */
    public static final int back_container = R.id.back_container;
    public static final int back_text = R.id.back_text;
    public static final int btnCancel = R.id.btnCancel;
    public static final int btnConfirm = R.id.btnConfirm;
    public static final int close = R.id.close;
    public static final int close_container = R.id.close_container;
    public static final int close_text = R.id.close_text;
    public static final int confirm = R.id.confirm;
    public static final int edit_text_verify = R.id.edit_text_verify;
    public static final int get_verify = R.id.get_verify;
    public static final int h5_title = R.id.h5_title;
    public static final int ivBack = R.id.ivBack;
    public static final int ivPhoneUserHead = R.id.ivPhoneUserHead;
    public static final int ivTargetUserHead = R.id.ivTargetUserHead;
    public static final int ll_close_account = R.id.ll_close_account;
    public static final int more = R.id.more;
    public static final int more_container = R.id.more_container;
    public static final int more_text = R.id.more_text;
    public static final int progress = R.id.progress;
    public static final int rlPhoneStatus = R.id.rlPhoneStatus;
    public static final int rlQqStatus = R.id.rlQqStatus;
    public static final int rlWeChatStatus = R.id.rlWeChatStatus;
    public static final int root_gradient = R.id.root_gradient;
    public static final int share = R.id.share;
    public static final int share_container = R.id.share_container;
    public static final int share_text = R.id.share_text;
    public static final int top_info = R.id.top_info;
    public static final int tvCloseAccount = R.id.tvCloseAccount;
    public static final int tvDialogContent = R.id.tvDialogContent;
    public static final int tvDialogNotice = R.id.tvDialogNotice;
    public static final int tvDialogTitle = R.id.tvDialogTitle;
    public static final int tvPhoneNum = R.id.tvPhoneNum;
    public static final int tvPhoneUnbind = R.id.tvPhoneUnbind;
    public static final int tvPhoneUserId = R.id.tvPhoneUserId;
    public static final int tvPhoneUserName = R.id.tvPhoneUserName;
    public static final int tvTargetUserId = R.id.tvTargetUserId;
    public static final int tvTargetUserName = R.id.tvTargetUserName;
    public static final int tvWeChatBind = R.id.tvWeChatBind;
    public static final int tvWeChatUnbind = R.id.tvWeChatUnbind;
    public static final int tv_close_account_tip = R.id.tv_close_account_tip;
}
