/*
 * Carries phone_number and token; as a plain class it has no generated equals, copy or toString.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

class PhoneLoginBody(var phone_number: String, var token: String) {
    constructor() : this("", "")
}
