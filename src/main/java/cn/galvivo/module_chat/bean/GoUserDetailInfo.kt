/*
 * Holds a mutable name, defaulting to user_personal_home, with an optional Param.
 */
package cn.galvivo.module_chat.bean

data class GoUserDetailInfo (
    var name: String = "user_personal_home",
    var param: Param? = null
)
