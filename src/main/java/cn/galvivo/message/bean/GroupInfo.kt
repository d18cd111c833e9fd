/*
 * Carries a group's identity and display fields, plus an optional untyped route map.
 */
package cn.galvivo.message.bean

data class GroupInfo(
    var group_id: Int,
    var logo_path: String,
    var master: Boolean,
    var member_count: Int,
    var name: String,
    var route: Map<*, *>? = null
)
