package unnamed

/**
 * WeChat check request; token, code and union_id default to empty strings, not null.
 */
data class CheckWeixinUsable(
    var token: String? = "",//第三方 的 access_token in开放平台
    var code: String? = "",//微信到code 不然通过手机号发送的短信验证码
    var union_id: String? = "",//微信的联合ID
    var platform: String = "",
    var place: String = "",
)
