/*
 * Holds a list of UserMuteBean entries plus a separate count; nothing here keeps the count equal
 * to the list size.
 */
package cn.galvivo.module_chat.bean

data class SearchMuteBean(
        var list: List<UserMuteBean>,
        var muted_member_count: Int
)
