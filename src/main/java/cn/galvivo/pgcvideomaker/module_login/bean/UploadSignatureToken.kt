/*
 * Groups bucket, region, secret_id, secret_key and token strings with integer start and expiration
 * dates, all empty or zero by default; toString labels its output Token(...) and quotes every
 * string field.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class UploadSignatureToken(
    var bucket: String = "",
    var expiration_date: Int = 0,
    var region: String = "",
    var secret_id: String = "",
    var secret_key: String = "",
    var start_date: Int = 0,
    var token: String = ""
) {
    override fun toString(): String {
        return "Token(bucket='$bucket', expiration_date=$expiration_date, region='$region', secret_id='$secret_id', secret_key='$secret_key', start_date=$start_date, token='$token')"
    }
}
