/*
 * Describes one file by etag, path and a Long length, with empty or zero defaults.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class UploadSignatureBodyFile(
    var etag: String = "",
    var length: Long = 0L,
    var path: String = ""
)
