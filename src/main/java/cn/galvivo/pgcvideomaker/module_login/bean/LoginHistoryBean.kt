/*
 * Wraps the history list of saved accounts; the default constructor creates a fresh mutable
 * ArrayList.
 */
package cn.galvivo.pgcvideomaker.module_login.bean

data class LoginHistoryBean(var history: MutableList<HistoryUserBean>) {
    constructor() : this(ArrayList())
}
