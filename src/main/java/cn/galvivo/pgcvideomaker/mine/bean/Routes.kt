/*
 * Immutable data class that bundles a DataX value with an is_null flag and two string fields.
 */
package cn.galvivo.pgcvideomaker.mine.bean

data class Routes(
    val data: DataX,
    val is_null: Boolean,
    val page: String,
    val type: String
)
