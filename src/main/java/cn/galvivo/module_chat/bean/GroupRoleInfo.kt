/*
 * Holds a single mutable master flag, and the empty class body adds no members.
 */
package cn.galvivo.module_chat.bean

data class GroupRoleInfo(var master: Boolean) {}
