/*
 * Groups a master flag, a mute flag, a role and a mute-alert route.
 */
package cn.galvivo.module_chat.bean

/**
 * is_shutup has no default, so every constructor call must pass it.
 */
data class OtherInfo(
    var master: Boolean = false,
    var is_shutup: Boolean,
    var role: Int = -1,
    var shutup_alert_route: Map<*, *>? = null
)
