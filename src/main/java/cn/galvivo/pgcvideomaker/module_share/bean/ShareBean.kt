/*
 * Describes one share entry by channel, icon_url and title, each nullable with a default.
 */
package cn.galvivo.pgcvideomaker.module_share.bean

data class ShareBean(var channel: Int? = 0,
                     var icon_url: String? = "",
                     var title: String? = "")
