/*
 * Holds one banner's image URLs, display window, names, visibility and an optional route map; id
 * has no default, so every construction must pass it.
 */
package cn.galvivo.pgcvideomaker.mine.bean

import java.util.HashMap

data class Banner
constructor(
    var logo_url: String = "",
    var begin_time: String = "",
    var dest_name: String = "",
    var end_time: String = "",
    var img_name: String = "",
    var id: Int,
    var logo_url_v2:String="",
    var visible_status:String="",
    var route: HashMap<*, *>? = null
) {

}
