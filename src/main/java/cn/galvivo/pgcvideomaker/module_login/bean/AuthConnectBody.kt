/*
 * Holds five mutable strings, code through token; as a plain class it lacks data-class equals, and
 * toString prints all five.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

class AuthConnectBody(var code: String, var union_id: String, var platform: String, var place: String, var token: String) {
    constructor() : this("", "", "", "", "")

    override fun toString(): String {
        return "AuthConnectBody(code='$code', union_id='$union_id', platform='$platform', place='$place', token='$token')"
    }
}
