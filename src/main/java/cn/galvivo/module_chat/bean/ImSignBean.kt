/*
 * Pairs an integer id with a sign string, both non-null and given default values.
 */
package cn.galvivo.module_chat.bean

data class ImSignBean(
    var id: Int = 0,
    var sign: String = ""
)
