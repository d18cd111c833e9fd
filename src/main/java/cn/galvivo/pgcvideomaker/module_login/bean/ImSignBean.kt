/*
 * Pairs an integer id with a sign string, both mutable and defaulted by the no-argument
 * constructor.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class ImSignBean(var id: Int, var sign: String) {
    constructor() : this(0, "")
}
