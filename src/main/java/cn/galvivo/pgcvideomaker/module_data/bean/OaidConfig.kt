/*
 * Holds an etag, path and URL; fields start empty but accept null.
 */
package cn.galvivo.pgcvideomaker.module_data.bean

data class OaidConfig(
    var etag: String? = "",
    var path: String? = "",
    var url: String? = ""
)
