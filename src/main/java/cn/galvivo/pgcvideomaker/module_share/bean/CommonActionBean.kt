/*
 * Wraps a single nullable ActionResult, so result may be absent.
 */
package cn.galvivo.pgcvideomaker.module_share.bean

data class CommonActionBean(
        var result: ActionResult?)
