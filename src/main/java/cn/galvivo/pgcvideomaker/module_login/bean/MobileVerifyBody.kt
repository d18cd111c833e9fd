/*
 * Carries accessCode and osType strings; as a plain class it has no generated equals or toString.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

class MobileVerifyBody(var accessCode: String, var osType: String) {
    constructor() : this("", "")
}
