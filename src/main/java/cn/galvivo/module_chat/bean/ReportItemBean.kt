/*
 * One report reason code with optional text and a selection flag.
 */
package cn.galvivo.module_chat.bean

/**
 * reason and isSelect have no defaults and must always be passed.
 */
data class ReportItemBean(
    var reason: Int,
    var text: String? = null,
    var isSelect: Boolean
)
