/*
 * Holds one place record: province, city and town names with their codes, plus coordinates.
 */
package cn.galvivo.module_chat.bean

/**
 * Equality and hashing compare all twelve fields, id included.
 */
data class Location(
    val adCode: Int,
    val adName: String,
    val cityCode: String,
    val cityName: String,
    val code: String,
    val id: Int,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val province: String,
    val townCode: String,
    val townName: String
)
