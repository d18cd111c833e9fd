/*
 * Pairs a required numeric id with a required tab string.
 */
package cn.galvivo.message.bean

data class MemberParam(var id: Int, var tab: String)
