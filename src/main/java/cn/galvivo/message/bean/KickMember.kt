/*
 * Holds only a nullable plan text string.
 */
package cn.galvivo.message.bean

data class KickMember(var plan_text: String?)
