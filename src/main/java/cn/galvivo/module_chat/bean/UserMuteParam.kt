/*
 * Holds a required integer id and tab string, nested inside UserMuteData.
 */
package cn.galvivo.module_chat.bean

data class UserMuteParam(
     var id: Int,
     var tab: String
)
