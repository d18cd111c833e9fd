/*
 * Same shape as Route but without route_type: a RoutesBean plus page and type.
 */
package cn.galvivo.pgcvideomaker.mine.bean

data class RouteBean(
    var data: RoutesBean,
    var page: String = "",
    var type: String = ""
)
