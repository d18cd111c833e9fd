/*
 * Lists user ids to remove from one group; Serializable for Java serialization.
 */
package cn.galvivo.module_chat.bean

import java.io.Serializable

data class RemoveMember(
    var group_id: String = "",
    var user_id_list: ArrayList<Int> = arrayListOf()
): Serializable
