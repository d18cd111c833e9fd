// Stand-in for the Tencent IM SDK (com.tencent.imsdk), which cannot run here: the served SDK is native
// (libImSDK.so) and lacks calls the app makes. It keeps users, conversations and messages in memory
// (ImStore), so that the app's messaging runs under Robolectric.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * A group event shown in the chat. Membership changes are made on the app's server, not through
 * this stand-in, so it makes no tips of its own.
 */
public class V2TIMGroupTipsElem extends V2TIMElem {
    public static final int V2TIM_GROUP_TIPS_TYPE_JOIN = 1;
    public static final int V2TIM_GROUP_TIPS_TYPE_INVITE = 2;
    public static final int V2TIM_GROUP_TIPS_TYPE_QUIT = 3;
    public static final int V2TIM_GROUP_TIPS_TYPE_KICKED = 4;
    public static final int V2TIM_GROUP_TIPS_TYPE_SET_ADMIN = 5;
    public static final int V2TIM_GROUP_TIPS_TYPE_CANCEL_ADMIN = 6;
    public static final int V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE = 7;
    public static final int V2TIM_GROUP_TIPS_TYPE_MEMBER_INFO_CHANGE = 8;

    int type;
    V2TIMGroupMemberInfo opMember;
    List<V2TIMGroupMemberInfo> memberList = new ArrayList<>();
    List<V2TIMGroupMemberChangeInfo> memberChangeInfoList = new ArrayList<>();

    public int getType() {
        return type;
    }

    public V2TIMGroupMemberInfo getOpMember() {
        return opMember;
    }

    public List<V2TIMGroupMemberInfo> getMemberList() {
        return memberList;
    }

    public List<V2TIMGroupMemberChangeInfo> getMemberChangeInfoList() {
        return memberChangeInfoList;
    }

    @Override
    int elemType() {
        return V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS;
    }

    @Override
    V2TIMElem copy(boolean keepPath) {
        V2TIMGroupTipsElem c = new V2TIMGroupTipsElem();
        c.type = type;
        c.opMember = opMember;
        c.memberList = memberList;
        c.memberChangeInfoList = memberChangeInfoList;
        return c;
    }
}
