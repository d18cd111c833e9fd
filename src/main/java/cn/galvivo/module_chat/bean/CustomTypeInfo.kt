/*
 * Groups type and kind strings with a CustomMessage.JoinGroupNotify data payload.
 */
package cn.galvivo.module_chat.bean

import cn.galvivo.module_chat.bean.message.CustomMessage

data class CustomTypeInfo(var type: String, var kind: String, var data: CustomMessage.JoinGroupNotify)
