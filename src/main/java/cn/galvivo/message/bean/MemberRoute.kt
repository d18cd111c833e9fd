/*
 * Bundles a MemberData with two required strings, page and type.
 */
package cn.galvivo.message.bean

data class MemberRoute(var data: MemberData, var page: String, var type: String)
