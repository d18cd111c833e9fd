/*
 * Holds atk, id, an is_create flag and a UserBean; the no-argument constructor supplies default
 * values.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class AuthConnectBean(var atk: String, var id: Int, var is_create: Boolean, var user: UserBean) {
    constructor() : this("", 0, false, UserBean())

    override fun toString(): String {
        return "AuthConnectBean(atk='$atk', id=$id, is_create=$is_create, user=$user)"
    }
}
