/*
 * Holds a message, a switch_account flag and PopupInFo popup details; none has a default.
 */
package unnamed

data class CheckPhoneUsable(
    var msg: String,
    var switch_account: Boolean,
    var popup_info: PopupInFo,
)
