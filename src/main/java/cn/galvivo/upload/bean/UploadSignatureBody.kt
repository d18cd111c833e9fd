/*
 * Request body listing the files to sign, plus storage and place strings, all defaulted.
 */
package cn.galvivo.upload.bean

class UploadSignatureBody (

    var files: List<UploadSignatureBodyFile> = listOf(),
    var storage: String = "",
    var place: String = ""

)
