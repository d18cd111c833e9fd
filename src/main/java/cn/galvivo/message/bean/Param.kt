/*
 * Same shape as MemberParam but with defaults, so Param() yields id 0 and tab "information".
 */
package cn.galvivo.message.bean

data class Param(var id: Int = 0, var tab: String = "information")
