package unnamed

/**
 * The merge prompt of a phone or WeChat check: its title, the current account and the account
 * that already holds the phone or WeChat.
 */
data class PopupInFo(
    var title: String? = "",
    var now_user: PopupUser? = null,
    var target_user: PopupUser? = null
)

/**
 * One account in the merge prompt; kind tells how the current account was made (e.g. bind_phone).
 */
data class PopupUser(
    var id: Int = 0,
    var name: String? = "",
    var icon: String? = "",
    var kind: String? = ""
)
