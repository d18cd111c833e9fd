/*
 * Lists user ids in one group to mute for mute_second seconds.
 */
package cn.galvivo.module_chat.bean

import java.io.Serializable

data class MuteMember(
    var group_id: String = "",
    var user_id_list: ArrayList<Int> = arrayListOf(),
    var mute_second: Long = 0L

): Serializable
