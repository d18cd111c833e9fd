/*
 * Bundles a GroupInfo with notice text, mute count, pin flag, auto-removal settings and several
 * optional route maps.
 */
package cn.galvivo.message.bean

data class GroupInfoBean(
    var group_info:GroupInfo,
    var group_notices_display:String?,
    var group_notices_display_route: Map<*, *>? = null,
    var mute_count:Int,
    var top_chat:Boolean,
    val member_management_route: Map<*, *>? = null,
    var show_auto_remove_button:Boolean,
    var auto_remove_config: KickMember?
)
