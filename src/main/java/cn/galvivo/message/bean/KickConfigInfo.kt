/*
 * Pairs a required group id string with a required day count.
 */
package cn.galvivo.message.bean

data class KickConfigInfo( var group_id : String,
                           var days : Int
                                   )
