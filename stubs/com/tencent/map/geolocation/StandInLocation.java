// Part of the stand-in for the Tencent location SDK (com.tencent.map.geolocation, served only native and without the calls the app makes; a device): a fix with its place names.
package com.tencent.map.geolocation;

/**
 * Each getter returns only the value passed to the constructor, so a fix holds whatever its
 * creator chose, unlike the SDK, whose fixes come from its location service on the device.
 */
class StandInLocation implements TencentLocation {

    final double latitude;
    final double longitude;
    final float accuracy;
    final String provider;
    final float speed;
    final float bearing;
    final String nation;
    final String province;
    final String city;
    final String cityCode;
    final String district;
    final String adCode;
    final String address;

    StandInLocation(double latitude, double longitude, float accuracy, String provider, float speed, float bearing,
                    String nation, String province, String city, String cityCode, String district, String adCode,
                    String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.provider = provider;
        this.speed = speed;
        this.bearing = bearing;
        this.nation = nation;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.adCode = adCode;
        this.address = address;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public float getBearing() {
        return bearing;
    }

    @Override
    public String getNation() {
        return nation;
    }

    @Override
    public String getProvince() {
        return province;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getCityCode() {
        return cityCode;
    }

    @Override
    public String getDistrict() {
        return district;
    }

    @Override
    public String getadCode() {
        return adCode;
    }

    @Override
    public String getAddress() {
        return address;
    }
}
