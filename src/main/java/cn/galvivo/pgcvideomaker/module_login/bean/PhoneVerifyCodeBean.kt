/*
 * Carries an optional message and phone number, both nullable and defaulting to empty strings.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class PhoneVerifyCodeBean(
        var msg: String? = "",
        var phone_number: String? = ""
)
