/*
 * Holds one task's name, info and status text, each empty by default.
 */
package cn.galvivo.pgcvideomaker.mine.bean

data class MineTaskBean(
        var name:String="",
        var info:String="",
        var status:String=""


)
