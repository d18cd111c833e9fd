/*
 * Mutable holder for type, path, name and extMsg; toString renders the whole object through
 * JsonUtils.toJson.
 */
package cn.galvivo.pgcvideomaker.module_share.bean

import app.util.JsonUtils

class WxMiniProgramBean {

    var type: Int = 0

    var path: String? = null
    var name: String? = null
    var extMsg: String? = null

    override fun toString(): String {
        return JsonUtils.toJson(this)
    }
}
