/*
 * Pairs a nullable GroupNoticeInfo with a nullable GroupRoleInfo, and either may be absent.
 */
package cn.galvivo.module_chat.bean

data class GroupExtensionBean(
    var group_notices_info: GroupNoticeInfo?,
    var group_info: GroupRoleInfo?
)
