/*
 * One saved account row for HistoryLoginAdapter; platform picks its login-type label, and every
 * field has a default.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class HistoryUserBean(var icon: String, var id: Int, var name: String, var phone: String,
                           var phone_str: String, var platform: String, var video_count: String) {
    constructor() : this("", 0, "", "", "", "", "")
}
