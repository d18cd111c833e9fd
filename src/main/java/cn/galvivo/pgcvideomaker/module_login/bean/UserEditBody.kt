/*
 * Request body holding editable profile fields: two icons, nickname and gender.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

class UserEditBody constructor(
    var icon: String? = null,
    var large_icon: String? = null,
    var name: String = "", //昵称
    var gender: String = "" //性别
)
