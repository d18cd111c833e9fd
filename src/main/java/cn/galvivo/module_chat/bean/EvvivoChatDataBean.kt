/*
 * Holds a single nullable id that defaults to null, so it can be built with no arguments.
 */
package cn.galvivo.module_chat.bean

data class EvvivoChatDataBean(
    var id:String? = null
)
