package cn.galvivo.module_chat.bean

/**
 * Only group_id is required at construction; quan_id defaults to null when omitted.
 */
data class GroupIdInfo(
        var group_id: String?,         // 群ID groupid
        var quan_id: String? = null     // 圈子Id
)
