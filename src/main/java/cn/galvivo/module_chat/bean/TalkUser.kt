/*
 * Wraps one nullable list of UserTag values, so a missing list stays null rather than empty.
 */
package cn.galvivo.module_chat.bean

data class TalkUser(
    var user_title_list: List<UserTag>?
)
