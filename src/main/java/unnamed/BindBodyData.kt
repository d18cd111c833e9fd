package unnamed

/**
 * Request body for binding an account. Code holds either a WeChat code or an SMS code.
 */
data class BindBodyData(
    var code: String? = "",//微信到code 不然通过手机号发送的短信验证码
    var union_id: String? = null,//微信的联合ID
    var platform: String = "",
    var place: String = "",
    var act: String = "",
    var token: String? = "",//第三方 的 access_token in开放平台
    var access_token: String? = "",//QQ 的access_token
)
