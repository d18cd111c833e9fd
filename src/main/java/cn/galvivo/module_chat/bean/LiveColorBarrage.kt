/*
 * A barrage id and title with an availability flag that defaults to false, though null is also
 * allowed.
 */
package cn.galvivo.module_chat.bean

data class LiveColorBarrage(
    var barrage_id: String? = null,
    var title: String? = null,
    var available: Boolean? = false
)
