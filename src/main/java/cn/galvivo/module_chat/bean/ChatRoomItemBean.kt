package cn.galvivo.module_chat.bean

/**
 * Every field is nullable with a default, so any may be absent.
 */
data class ChatRoomItemBean(
    var route: Map<*, *>? = null,//路由地址
    var logo_url: String? = null,//边框图片
    var btn_text: String? = null,//按钮文字
    var kind: String? = null//区别是左边按钮还是右边按钮  leftBtn rightBtn
)
