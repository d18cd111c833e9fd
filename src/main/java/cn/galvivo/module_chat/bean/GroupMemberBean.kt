/*
 * Serializable wrapper of a nullable member list; serializing a non-empty list succeeds only if
 * its Member elements are serializable too.
 */
package cn.galvivo.module_chat.bean

import java.io.Serializable

data class GroupMemberBean(
    val members: List<Member>?
) : Serializable
