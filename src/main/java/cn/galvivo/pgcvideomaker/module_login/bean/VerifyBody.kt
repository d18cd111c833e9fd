/*
 * Request body carrying a phone, a verification code and the code-stage flag.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class VerifyBody(
    var phone: String? = "", //手机号
    var code: String? = "", //验证码
    var act: String? = "" //手机验证码环节标识
)
