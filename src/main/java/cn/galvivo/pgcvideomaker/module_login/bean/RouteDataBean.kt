/*
 * Wraps one integer colorv_account_id, which defaults to zero when absent.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class RouteDataBean(
    var colorv_account_id: Int = 0
)
