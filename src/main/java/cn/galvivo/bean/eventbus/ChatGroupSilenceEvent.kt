package cn.galvivo.bean.eventbus

//用来处理禁言和解禁言事件
class ChatGroupSilenceEvent
