package cn.galvivo.module_chat.bean

/**
 * 聊天窗口信息
 */
data class ChatRoomBean(
    var chatroom_info: List<ChatRoomItemBean>? = null,//底部功能入口
    var check_send_msg: CheckSendMessageBean? = null,//是否显示用户信息提示
    var group_notices_info: GroupNoticeInfo? = null,//群公告
    var other_info: OtherInfo? = null,
    var group_info: GroupInfo? = null, //群信息
    var group_tip: GroupTip?,  //群提示
    var talk_user: TalkUser?  //私聊人员
)
