/*
 * Lists UploadSignatureBodyFile entries alongside a storage string; files defaults to an empty
 * list.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

class UploadSignatureBody(
    var files: List<UploadSignatureBodyFile> = emptyList(),
    var storage: String = ""
)
