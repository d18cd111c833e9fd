/*
 * Pairs a storage string with an UploadSignatureToken; toString prints both, using the token's own
 * toString for the nested part.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class UploadSignatureBean(
    var storage: String = "",
    var token: UploadSignatureToken = UploadSignatureToken()
) {
    override fun toString(): String {
        return "UploadSignatureBean(storage='$storage', token=$token)"
    }
}
