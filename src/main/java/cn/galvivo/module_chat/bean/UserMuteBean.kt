/*
 * Holds one non-null user record: a muted flag, a role number, a user id and a nested
 * UserMuteRoute.
 */
package cn.galvivo.module_chat.bean

data class UserMuteBean(
     var icon_url: String,
     var muted: Boolean,
     var name: String,
     var role: Int,
     var route: UserMuteRoute,
     var user_id: Int
)
