/*
 * Pairs a page string with a RouteDataBean, both defaulting to empty values.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class RouteBean(
    var data: RouteDataBean = RouteDataBean(),
    var page: String = ""
)
