/*
 * Mutable holder for a coordinate pair, address parts and an sdk label, all defaulted.
 */
package cn.galvivo.location

class LocationBody(
        var lat: Double = 0.0,
        var lng: Double = 0.0,
        var country: String = "",
        var province: String = "",
        var city: String = "",
        var district: String = "",
        var sdk: String = "amap"
)
