/*
 * Immutable group entry with ten non-null fields and no defaults, so every construction must
 * supply all of them.
 */
package cn.galvivo.module_chat.bean

data class GroupData(
    val check_in: Boolean,
    val id: Int,
    val is_full: Boolean,
    val location: Location,
    val logo_url: String,
    val member_count: Int,
    val member_limit: Int,
    val name: String,
    val role: Int,
    val status: Int
)
