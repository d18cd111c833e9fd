/*
 * Qcloud credential set with bucket, region, secret pair and token, with start and expiration
 * dates held as Int.
 */
package cn.galvivo.upload.bean

data class UploadSignatureToken(
    var bucket: String = "",
    var expiration_date: Int = 0,
    var region: String = "",
    var secret_id: String = "",
    var secret_key: String = "",
    var start_date: Int = 0,
    var token: String = ""
) {
    /**
     * Labels the output Token and prints every field.
     */
    override fun toString(): String {
        return "Token(bucket='$bucket', expiration_date=$expiration_date, region='$region', secret_id='$secret_id', secret_key='$secret_key', start_date=$start_date, token='$token')"
    }
}
