/*
 * Holds a page record with id, etag, path, type, three integer time fields and a JSON route that
 * defaults to null.
 */
package cn.galvivo.pgcvideomaker.module_data.bean

import org.json.JSONObject

data class PromotionPage(
    var etag: String = "",
    var id: Int = 0,
    var max_ts: Int = 0,
    var min_ts: Int = 0,
    var path: String = "",
    var route: JSONObject? = null,
    var time: Int = 0,
    var type: String = ""
)
