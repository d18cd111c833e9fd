package cn.galvivo.permission.bean

import java.io.Serializable

/**
 * 权限的含义介绍
 */
data class PermissionBean(
    var permission: String,
    var title: String,  // 标题
    var content: String  // 说明内容
) : Serializable
