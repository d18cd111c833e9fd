/*
 * Groups four nullable strings, each defaulting to null, into one record.
 */
package cn.galvivo.module_chat.bean

data class LiveRankDataBean(
	var text: String? = null,
	var h5_url: String? = null,
	var bg_icon: String? = null,
	var desc: String? = null
)
