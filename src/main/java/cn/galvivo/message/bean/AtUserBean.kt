/*
 * Holds an immutable name and id pair, both required and non-null.
 */
package cn.galvivo.message.bean

data class AtUserBean(
    val name : String,
    val id : String
)
