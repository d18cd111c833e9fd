/*
 * Holds a single token string, which is empty by default when not supplied.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class PhoneTokenBean(
    var token: String = ""
)
