/*
 * Carries icon_url, title and background_color; every field is defaulted, the color to a fixed hex
 * string.
 */
package cn.galvivo.pgcvideomaker.module_share.bean

data class CharityBean(var icon_url: String? = "",
                       var title: String? = "",
                       var background_color: String = "#FFFFF1E3")
