/*
 * Holds one box record and its owning user, all properties mutable.
 */
package cn.galvivo.module_chat.bean

/**
 * Only rp_kind is non-nullable; it defaults to 1, box_ts to 0.
 */
data class LiveHourBox(
	var box_id: String? = null,
	var box_icon: String? = null,
	var box_ts: Long? = 0L,
	var kind: String? = null,
	var user: LiveUserInfo? = null,
	var rp_kind: Int = 1
)
