/*
 * Groups phone, act and type as nullable strings, each defaulting to empty.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class PhoneVerifyCodeBody(
        var phone: String? = "",
        var act: String? = "",
        var type: String? = ""
)
