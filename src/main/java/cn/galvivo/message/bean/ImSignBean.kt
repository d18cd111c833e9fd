/*
 * Pairs a required integer id with an optional sign string.
 */
package cn.galvivo.message.bean

data class ImSignBean (
        var id : Int,
        var sign : String? = null
        )
