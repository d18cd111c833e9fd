package cn.galvivo.module_chat.bean

/**
 * Both texts are nullable, so either may be missing when shown.
 */
data class GroupTip(
    var text: String?,          // 文本信息  content
    var button_text: String?    // 按钮文本 buttonText
)
