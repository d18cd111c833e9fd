/*
 * Gathers the view ids used by the message package as constants in one class, so callers can refer
 * to MessageIds in place of R. The private constructor stops instances from being made.
 */
package cn.galvivo.message;

import cn.galvivo.pgcvideomaker.R;

/** Resource ids, each an alias of the generated R entry it names. */
public final class MessageIds {

    private MessageIds() {
    }

    public static final int groupAvatar = R.id.groupAvatar;
    public static final int ivExtra = R.id.ivExtra;
    public static final int ivIcon = R.id.ivIcon;
    public static final int ivMute = R.id.ivMute;
    public static final int ivTop = R.id.ivTop;
    public static final int iv_anBack = R.id.iv_anBack;
    public static final int iv_back = R.id.iv_back;
    public static final int iv_head = R.id.iv_head;
    public static final int llAll = R.id.llAll;
    public static final int ll_clear = R.id.ll_clear;
    public static final int ll_member = R.id.ll_member;
    public static final int ll_prohibit = R.id.ll_prohibit;
    public static final int ll_remove = R.id.ll_remove;
    public static final int ll_setting = R.id.ll_setting;
    public static final int member_view = R.id.member_view;
    public static final int rlItem = R.id.rlItem;
    public static final int rl_announcement = R.id.rl_announcement;
    public static final int rl_auto_remove = R.id.rl_auto_remove;
    public static final int rl_groupHome = R.id.rl_groupHome;
    public static final int rv_member = R.id.rv_member;
    public static final int switch_Shielding = R.id.switch_Shielding;
    public static final int switch_auto_remove = R.id.switch_auto_remove;
    public static final int switch_top = R.id.switch_top;
    public static final int tvIdentify = R.id.tvIdentify;
    public static final int tvMemberName = R.id.tvMemberName;
    public static final int tvMessage = R.id.tvMessage;
    public static final int tvName = R.id.tvName;
    public static final int tvRole = R.id.tvRole;
    public static final int tvTime = R.id.tvTime;
    public static final int tvUnread = R.id.tvUnread;
    public static final int tv_annName = R.id.tv_annName;
    public static final int tv_announcement = R.id.tv_announcement;
    public static final int tv_auto_remove = R.id.tv_auto_remove;
    public static final int tv_cancel = R.id.tv_cancel;
    public static final int tv_confirm = R.id.tv_confirm;
    public static final int tv_memberNumber = R.id.tv_memberNumber;
    public static final int tv_name = R.id.tv_name;
    public static final int tv_null = R.id.tv_null;
    public static final int tv_number = R.id.tv_number;
    public static final int tv_prohibit = R.id.tv_prohibit;
    public static final int ungroupAvatar = R.id.ungroupAvatar;
    public static final int view_ann = R.id.view_ann;
}
