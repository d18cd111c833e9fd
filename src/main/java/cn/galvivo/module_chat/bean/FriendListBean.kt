/*
 * Wraps a nullable UserFriend list, so readers must handle null separately from empty.
 */
package cn.galvivo.module_chat.bean

data class FriendListBean(var users: List<UserFriend>?)
