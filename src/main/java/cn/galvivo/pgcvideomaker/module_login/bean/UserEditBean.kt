/*
 * Holds one required is_default_signature flag with no default, so every caller must supply it.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class UserEditBean(
    var is_default_signature: Boolean
)
