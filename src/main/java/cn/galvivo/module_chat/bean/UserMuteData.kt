/*
 * Pairs a required name with a UserMuteParam, forming the data part of UserMuteRoute.
 */
package cn.galvivo.module_chat.bean

data class UserMuteData(
     var name: String,
     var param: UserMuteParam
)
