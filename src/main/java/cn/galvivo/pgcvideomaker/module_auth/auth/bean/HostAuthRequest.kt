/*
 * Holds the image URLs and other fields sent for identity binding, all nullable and mutable, and
 * prints itself as JSON through JsonUtils.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth.bean

import app.util.JsonUtils

data class HostAuthRequest(
    var id_front_url: String? = null,
    var id_behind_url: String? = null,
    var half_body_url: String? = null,
    var place: String? = null,
    var storage: String? = null,
    var backgroud_image_url: String? = null
) {
    override fun toString(): String {
        return JsonUtils.toJson(this)
    }
}
