/*
 * Turns an instant-messaging group tips element into a one-line styled summary and shows it as a
 * centred text line in a chat row. getSummary picks the wording from the tip type. Joins list
 * every member name, a quit names the operator, and a kick names one member. Admin and group-info
 * changes use fixed texts. Member-info changes, and kicks without a member list, list user IDs
 * from the change list. showMessage renders that summary into the row's right status bar and gives
 * join tips their own background.
 */
package cn.galvivo.module_chat.bean.message;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import cn.galvivo.module_chat.adapter.MyChatAdapter;
import cn.galvivo.ui.CustomTextView;

import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import app.ui.dialog.DrawableRes2;
import app.ui.ResString;

import app.AppContext;

import app.util.StringUtils;

public class GroupTipMessage extends Message {

    public GroupTipMessage(V2TIMMessage message) {
        this.message = message;
    }

    /**
     * Prefers the group name card and falls back to the nickname only when the card is exactly the
     * empty string; e.g. card "" and nickname "Bo" gives "Bo".
     */
    private String getName(V2TIMGroupMemberInfo info) {
        if (info.getNameCard().equals("")) {
            return info.getNickName();
        }
        return info.getNameCard();
    }

    @Override
    public void save() {

    }

    @Override
    public SpannableStringBuilder getSummary() {

        SpannableStringBuilder summary;

        V2TIMGroupTipsElem groupTipsElem = message.getGroupTipsElem();
        // Shared by the JOIN branch and the member-change list after the switch; each name or ID
        // is appended followed by one space, so a non-empty buffer always ends in a space.
        StringBuilder groupTipMessage = new StringBuilder();
        if (groupTipsElem != null) {
            switch (groupTipsElem.getType()) {
                case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_JOIN:
                    if (StringUtils.isNotEmpty(groupTipsElem.getMemberList())) {
                        for (int i = 0; i < groupTipsElem.getMemberList().size(); i++) {
                            // Null entries are skipped, so they add neither a name nor a
                            // separator.
                            if (groupTipsElem.getMemberList().get(i) != null) {
                                groupTipMessage.append(getName(groupTipsElem.getMemberList().get(i)));
                                groupTipMessage.append(" ");
                            }
                        }
                    }
                    summary = new SpannableStringBuilder(groupTipMessage + AppContext.INSTANCE.getAppContext().getString(ResString.joinedText));
                    // The end index length-1 keeps the trailing space out of the coloured range:
                    // names "Ann" and "Bo" give "Ann Bo " (length 7), so the span covers 0..6.
                    // With no names the span is the empty range 0..0 instead of 0..-1.
                    summary.setSpan(new ForegroundColorSpan(Color.parseColor("#3b5f9a")), 0, groupTipMessage.length() != 0 ? groupTipMessage.length() - 1 : 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Starts at the buffer length, just after the trailing space, so it colours
                    // only the joined-text suffix through the end of the summary.
                    summary.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), groupTipMessage.length(), summary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return summary;
                case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_QUIT:
                    if (groupTipsElem.getOpMember() != null) {
                        // The operator member is named through getName.
                        summary = new SpannableStringBuilder(getName(groupTipsElem.getOpMember()) + AppContext.INSTANCE.getAppContext().getString(ResString.quitText));
                    } else {
                        summary = new SpannableStringBuilder(AppContext.INSTANCE.getAppContext().getString(ResString.quitText));
                    }
                    return summary;
                case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_KICKED:
                    if (StringUtils.isNotEmpty(groupTipsElem.getMemberList())) {
                        // Only the first entry of the member list is named, even when several
                        // members were removed together.
                        summary = new SpannableStringBuilder(getName(groupTipsElem.getMemberList().get(0)) + AppContext.INSTANCE.getAppContext().getString(ResString.kickedText));
                        return summary;
                    }
                    // without a member list the member change list below is shown
                    break;
                case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_SET_ADMIN:
                case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_CANCEL_ADMIN:
                    return new SpannableStringBuilder(AppContext.INSTANCE.getAppContext().getString(ResString.adminChangedText));
                case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE:
                    return new SpannableStringBuilder(AppContext.INSTANCE.getAppContext().getString(ResString.groupChangedText));
                // Breaks out to the change-list text after the switch instead of returning here.
                case V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_MEMBER_INFO_CHANGE:
                    break;
                default:
                    // Any tip type not listed above gives an empty summary.
                    summary = new SpannableStringBuilder("");
                    return summary;
            }
            // Reached from MEMBER_INFO_CHANGE and from KICKED without a member list; entries are
            // shown by user ID rather than display name, and entries with a null ID are left out.
            if (StringUtils.isNotEmpty(groupTipsElem.getMemberChangeInfoList())) {
                for (int i = 0; i < groupTipsElem.getMemberChangeInfoList().size(); i++) {
                    V2TIMGroupMemberChangeInfo topMessage = groupTipsElem.getMemberChangeInfoList().get(i);
                    if (topMessage.getUserID() != null) {
                        groupTipMessage.append(topMessage.getUserID());
                        groupTipMessage.append(" ");
                    }
                }
            }
            summary = new SpannableStringBuilder(groupTipMessage + AppContext.INSTANCE.getAppContext().getString(ResString.memberChangedText));
            return summary;
        }
        // A message with no tips element also gives an empty summary.
        summary = new SpannableStringBuilder("");
        return summary;
    }

    @Override
    public void showMessage(MyChatAdapter.ViewHolder holder, Context context) {
        // The left side is hidden and the right status bar is emptied before the tip view is
        // added, so views from an earlier bind of this holder do not stay on screen.
        holder.leftFooter.setVisibility(View.GONE);
        holder.leftStatusBar.setVisibility(View.GONE);
        holder.rightStatusBar.setVisibility(View.VISIBLE);
        holder.rightStatusBar.removeAllViews();
        CustomTextView textView = new CustomTextView(AppContext.INSTANCE.getAppContext());
        textView.setScaledTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        textView.setTextColor(Color.parseColor("#585b63"));
        textView.setGravity(Gravity.CENTER);

        textView.setText(getSummary());
        // Only JOIN tips get the tip background; every other type shows the text without one.
        if (message.getGroupTipsElem() != null
                && message.getGroupTipsElem().getType() == V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_JOIN) {
            textView.setBackgroundResource(DrawableRes2.groupTipBackground);
        }

        holder.rightStatusBar.addView(textView);
    }
}
