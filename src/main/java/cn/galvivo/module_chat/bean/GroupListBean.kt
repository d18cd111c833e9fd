/*
 * Wraps a read-only, non-null list of GroupData entries; the list may still be empty.
 */
package cn.galvivo.module_chat.bean

data class GroupListBean(
    val list: List<GroupData>
)
