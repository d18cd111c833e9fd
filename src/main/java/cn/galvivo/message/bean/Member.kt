/*
 * Describes a group member; every field is required, and muted is typed as Any.
 */
package cn.galvivo.message.bean

data class Member(
    var icon_url: String,
    var im_role: Int,
    var muted: Any,
    var name: String,
    var role: Int,
    var route: MemberRoute,
    var user_id: Int
)
