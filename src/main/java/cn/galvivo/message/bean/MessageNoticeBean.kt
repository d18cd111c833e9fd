/*
 * Wraps an optional list of NoticeBean entries, null when omitted.
 */
package cn.galvivo.message.bean

data class MessageNoticeBean(var notices: List<NoticeBean>? = null)
