/*
 * Holds one friend entry whose only required property is id; every other property defaults to
 * null.
 */
package cn.galvivo.module_chat.bean

data class UserFriend (
    var gender: String?=null, var icon: String?=null, var id: Int, var location: String?=null, var name: String?=null, var route: Map<*, *>?=null)
