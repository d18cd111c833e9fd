/*
 * Holds the bound phone, WeChat and QQ names, plus an account-cancellation-pending flag.
 */
package unnamed

data class BindList(
    var phone: String? = "",
    var weixin: String? = "",//已绑定返回微信的用户名
    var qq: String? = "",//同上
    var is_destory: Boolean = false //是否注销中
)
