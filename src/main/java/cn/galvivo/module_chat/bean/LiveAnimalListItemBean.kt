/*
 * One list item's ids, description text and colours, H5 link and route, icon and progress; its Int
 * fields start at 0 but accept null.
 */
package cn.galvivo.module_chat.bean

data class LiveAnimalListItemBean(
    var act_id: Int? = 0,
    var action: Int? = 0,
    var desText: String? = null,
    var desTextColor: String? = null,
    var desTextBgColor: String? = null,
    var h5_url: String? = null,
    var h5_route: Map<*, *>? = null,
    var icon_url: String? = null,
    var progress: Int? = 0
)
