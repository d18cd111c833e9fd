/*
 * Holds optional content, a map with unchecked key and value types, and a type string.
 */
package cn.galvivo.message.bean

data class NoticeItem(var content: String? = null,
                      var route: Map<*, *>? = null,
                      var type: String? = null)
