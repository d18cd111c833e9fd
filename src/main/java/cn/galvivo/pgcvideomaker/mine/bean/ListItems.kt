/*
 * Describes one list entry with its text, icon, detail link and an optional route map, and every
 * field has a default.
 */
package cn.galvivo.pgcvideomaker.mine.bean

import java.util.HashMap

data class ListItems(
    var desc: String = "",
    var icon_url: String = "",
    var name: String = "",
    var new_count: String = "",
    var info: String = "",
    var detail_url: String = "",
    var route: HashMap<*, *>? = null
)
