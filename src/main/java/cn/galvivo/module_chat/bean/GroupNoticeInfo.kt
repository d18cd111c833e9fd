/*
 * Mutable notice record in which only text has a default, so id, group_id, current_user_visited
 * and route are required; route is star-projected, so its keys and values read as Any?.
 */
package cn.galvivo.module_chat.bean

data class GroupNoticeInfo(
    var id: Int,
    var text: String? = null,
    var group_id: Int,
    var current_user_visited: Boolean,
    var route: Map<*, *>
)
