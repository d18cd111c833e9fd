/*
 * Describes one kick plan option: a day count, label text and two flags.
 */
package cn.galvivo.message.bean

data class KickBean(var days: Int,
                    var plan_text: String?,
                    var is_selected: Boolean,
                    var is_open: Boolean
                    )
