/*
 * Holds a mutable integer id, defaulting to zero, plus a tab name defaulting to information.
 */
package cn.galvivo.module_chat.bean

data class Param (
    var id: Int = 0,
    var tab: String = "information"
)
