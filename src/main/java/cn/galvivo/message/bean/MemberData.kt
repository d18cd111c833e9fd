/*
 * Holds a member's name together with its id-and-tab parameters.
 */
package cn.galvivo.message.bean

data class MemberData(var name: String, var param: MemberParam)
