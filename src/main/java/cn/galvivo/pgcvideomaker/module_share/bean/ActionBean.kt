/*
 * Mutable data holder; only route lacks a default and must be supplied.
 */
package cn.galvivo.pgcvideomaker.module_share.bean

import org.json.JSONObject

data class ActionBean(
    var action: String? = "",
    var icon_url: String? = "",
    var route: JSONObject?,
    var title: String? = ""
)
