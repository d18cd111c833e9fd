/*
 * Holds UserMuteData alongside page and type strings; UserMuteBean keeps one of these as its
 * route.
 */
package cn.galvivo.module_chat.bean

data class UserMuteRoute(
     var data: UserMuteData,
     var page: String,
     var type: String
)
