/*
 * Holds three mutable integers: count, user id and page type, all required at construction.
 */
package cn.galvivo.pgcvideomaker.mine.bean

data class ParamData(
    var count: Int,
    var user_id:Int, //用户ID
    var page_type: Int
)
