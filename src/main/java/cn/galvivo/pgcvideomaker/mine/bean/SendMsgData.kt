/*
 * Wraps one content string, which has no default and must be passed.
 */
package cn.galvivo.pgcvideomaker.mine.bean

data class SendMsgData(
        val content:String
)
