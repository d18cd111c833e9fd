/*
 * Mutable pair of a nullable name and a non-null integer member count.
 */
package cn.galvivo.module_chat.bean

data class GroupInfo(var name: String?, var member_count: Int)
