/*
 * Wraps the report reasons; report_list stays null unless one is given.
 */
package cn.galvivo.module_chat.bean

data class ReportListBean(
    var report_list: List<ReportItemBean>? = null
)
