/*
 * Holds a destination name, defaulting to user_personal_home, with optional group parameters.
 */
package cn.galvivo.message.bean

data class GoGroupDetailInfo(
        var name: String = "user_personal_home",
        var param: GroupParam? = null
)
