/*
 * A plain class, not a data class, holding a read-only colorv_account_id string that is empty by
 * default.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

class SyncAccountBody(
    val colorv_account_id: String = ""
)
