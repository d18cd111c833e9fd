/*
 * Holds a name and an id, both required non-null strings.
 */
package cn.galvivo.module_chat.bean

data class AtUserBean(val name: String, val id: String)
