/*
 * Holds a string group id, empty by default, and a tab name defaulting to information.
 */
package cn.galvivo.message.bean

data class GroupParam(
        var group_id: String = "",
        var tab: String = "information"
) {
}
