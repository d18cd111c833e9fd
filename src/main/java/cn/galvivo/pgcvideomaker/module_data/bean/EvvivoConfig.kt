/*
 * Mutable holder for a bundle's etag, URL and version; each starts empty but accepts null.
 */
package cn.galvivo.pgcvideomaker.module_data.bean

data class EvvivoConfig(
    var bundle_etag: String? = "",
    var bundle_url: String? = "",
    var bundle_version: String? = ""
)
