/*
 * Wraps one integer result value, which defaults to zero.
 */
package cn.galvivo.upload

data class CheckAliResultEntity(var result: Int = 0)
