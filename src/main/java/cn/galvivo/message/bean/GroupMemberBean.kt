/*
 * Wraps a list of Member entries; the list itself cannot be null.
 */
package cn.galvivo.message.bean

data class GroupMemberBean(
        var members: List<Member>
)
