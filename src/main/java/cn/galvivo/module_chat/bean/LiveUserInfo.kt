/*
 * Describes one user's profile and display attributes in a mutable record. Every property has a
 * default, so an instance can be built with no arguments.
 */
package cn.galvivo.module_chat.bean

/**
 * Only tag is non-nullable and defaults to 0. role, age_zone and crown may be null. score and
 * diamond_contrib are held as strings.
 */
data class LiveUserInfo(
	var id: String? = null,
	var name: String? = null,
	var icon: String? = null,
	var vip: String? = null,
	var pendant_path: String? = null,
	var user_name_color: String? = null,
	var tag: Int = 0,
	var tags: List<String>? = null,
	var score: String? = null,
	var role: Int? = null,
	var location: String? = null,
	var age_zone: Int? = null,
	var crown: Int? = null,
	var gender: String? = null,
	var signature: String? = null,
	var wealth_level_icon_live: String? = null,
	var diamond_contrib: String? = null,
	var tag_icon_url_list: List<String>? = null,
	var guard_icon_path: String? = null
)
