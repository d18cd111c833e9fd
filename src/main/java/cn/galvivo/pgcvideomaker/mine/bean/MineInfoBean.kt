/*
 * Holds one user's profile data: identity, visitor and follow counts, banners, list items, and
 * untyped route maps.
 */
package cn.galvivo.pgcvideomaker.mine.bean

/**
 * The id, all four counts, banners and list_items have no default and must be passed; gender and
 * the routes may be null.
 */
data class MineInfoBean(
    var icon:String="",
    var id: Int,
    var gender: String? = null,
    var name: String="",
    var unread_visitor: Int,
    var visitor_count: Int,
    var followers_count: Int,
    var followings_count: Int,
    var banners: List<Banner>,
    var followers_route: HashMap<*, *>? = null,
    var followings_route:HashMap<*,*>?=null,
    var visitor_route: HashMap<*, *>? = null,
    var list_items: List<ListItems>,
    var head_icon_frame_url:String=""
)
