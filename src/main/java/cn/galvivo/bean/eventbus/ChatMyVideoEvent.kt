/*
 * Event object that carries a class role and a group id.
 */
package cn.galvivo.bean.eventbus

class ChatMyVideoEvent(var classRole: Int, var groupId: Int)
