package cn.galvivo.module_chat.bean

/**
 * 好友，粉丝，关注，申请bean
 */
data class FollowBean(var followed_at: String? = null, var follow_state: Int)
