/*
 * Holds a single RouteBean; the no-argument constructor builds a default RouteBean instance.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class LoginTaskNoticeBean(var route: RouteBean) {
    constructor() : this(RouteBean())
}
