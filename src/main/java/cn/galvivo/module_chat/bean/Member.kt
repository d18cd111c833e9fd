/*
 * Holds one chat member's profile, role and selection flag; Serializable, so instances can be
 * written with Java serialization.
 */
package cn.galvivo.module_chat.bean

import java.io.Serializable

/**
 * Every field has a default, so Member() builds an empty entry.
 */
data class Member(
    val gender: String? = null,
    var icon_url: String? = null,
    var user_id: Int = 0,
    val is_null: Boolean = false,
    val location: String? = null,
    var name: String? = null,
    val role: Int = 0,
    val route: Map<*, *>? = null,
    var select: Boolean = false,
    var type: Int = 0
) : Serializable
