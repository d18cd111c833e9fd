/*
 * Holds two required flags, is_null and success, describing an action's outcome.
 */
package cn.galvivo.pgcvideomaker.module_share.bean

data class ActionResult(
    var is_null: Boolean,
    var success: Boolean
)
