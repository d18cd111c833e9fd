/*
 * Data class that wraps a single mutable string property named data.
 */
package cn.galvivo.pgcvideomaker.mine.bean

data class RouteData(
    var `data`: String = ""
)
