/*
 * Carries one top banner's data: how many seconds it stays up, the click route, the text, the
 * images, the colors and the type that picks its layout.
 */
package cn.galvivo.basics.topview

data class TopRecommendBean(
    val timeout: Long,
    val route: Map<*, *>? = null,
    var content: String? = null,
    val icon_url: String? = null,
    val dialog_id: String? = null,
    var type: String? = null,
    val color_1: String? = null,
    val color_2: String? = null,
    val content_color: String? = null,
    val banner_url: String? = null,
)
