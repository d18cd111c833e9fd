/*
 * Pairs a pop_status flag with PopupInFo popup details; neither has a default.
 */
package unnamed

data class CheckWeixinUsableBean(
    var pop_status: Boolean,
    var popup_info: PopupInFo,
)
