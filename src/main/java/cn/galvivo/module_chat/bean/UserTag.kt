/*
 * Holds a single nullable url string; TalkUser keeps a list of these.
 */
package cn.galvivo.module_chat.bean

data class UserTag(
     var url: String?
)
