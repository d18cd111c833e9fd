/*
 * Carries gift message display data, with title, content and route in generic, send and receive
 * forms.
 */
package cn.galvivo.message.bean

/**
 * All properties default to null, so an empty instance can be built; route maps hold untyped Any?
 * entries.
 */
data class IMSendGiftMsg(
    var title: String? = null,
    var content: String? = null,
    var gift_id: Int?= null,
    var icon_url: String? = null,
    var svga_url: String? = null,
    var text_color: String? = null,
    var bg_color: String? = null,
    var route: Map<*,*>? = null,
    var title_send: String? = null,
    var content_send: String? = null,
    var title_receive: String? = null,
    var content_receive: String? = null,
    var route_send: Map<*,*>? = null,
    var route_receive: Map<*,*>? = null,
)
