/*
 * One file entry of a signature request: etag, length and path, defaulting to empty and zero.
 */
package cn.galvivo.upload.bean

data class UploadSignatureBodyFile (
    var etag: String = "",
    var length: Long = 0,
    var path: String = ""
)
