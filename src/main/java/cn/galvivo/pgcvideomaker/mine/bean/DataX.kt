/*
 * Carries five read-only values: a null flag, name, place, top_bar integer, url.
 */
package cn.galvivo.pgcvideomaker.mine.bean

data class DataX(
    val is_null: Boolean,
    val name: String,
    val place: String,
    val top_bar: Int,
    val url: String
)
