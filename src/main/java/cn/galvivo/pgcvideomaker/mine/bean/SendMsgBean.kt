/*
 * Wraps a single integer code, which has no default and must be passed.
 */
package cn.galvivo.pgcvideomaker.mine.bean

data class SendMsgBean(
        val code:Int
)
