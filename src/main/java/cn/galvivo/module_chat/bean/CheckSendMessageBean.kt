package cn.galvivo.module_chat.bean

/**
 * 是否显示用户信息提示
 */
data class CheckSendMessageBean(
    var need_bind_phone: Int, //是否需要绑定手机号，1为需要绑定，0:没有，不需要绑定
    var show_follow_alert: Boolean,//是否显示提示条
    var show_msg: String?//显示的提示信息
)
