/*
 * Wraps a required RoutesBean with three defaulted strings: route_type, page and type.
 */
package cn.galvivo.pgcvideomaker.mine.bean

data class Route(
    var data: RoutesBean,
    var route_type: String = "",
    var page: String = "",
    var type: String = ""
)
