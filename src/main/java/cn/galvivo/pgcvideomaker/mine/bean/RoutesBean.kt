/*
 * Mutable data class that pairs a ParamData value with a name string.
 */
package cn.galvivo.pgcvideomaker.mine.bean

data class RoutesBean(
    var param: ParamData,
    var name:String = ""
)
