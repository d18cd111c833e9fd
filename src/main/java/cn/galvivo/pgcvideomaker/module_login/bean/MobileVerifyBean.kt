/*
 * Pairs a mobile string with a token; both are mutable and defaulted by the no-argument
 * constructor.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class MobileVerifyBean(var mobile: String, var token: String) {
    constructor() : this("", "")
}
