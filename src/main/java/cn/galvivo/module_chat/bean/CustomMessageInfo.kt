/*
 * Pairs an integer userAction with a CustomTypeInfo content payload; both are reassignable.
 */
package cn.galvivo.module_chat.bean

data class CustomMessageInfo(var userAction: Int, var content: CustomTypeInfo)
