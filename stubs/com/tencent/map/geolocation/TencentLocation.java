// Stand-in for the Tencent location SDK's fix (com.tencent.map.geolocation, served only native and without the calls the app makes; a device).
package com.tencent.map.geolocation;

public interface TencentLocation {

    int ERROR_OK = 0;
    /** No fix could be had. */
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    float getAccuracy();

    String getProvider();

    float getSpeed();

    float getBearing();

    String getNation();

    String getProvince();

    String getCity();

    String getCityCode();

    String getDistrict();

    String getadCode();

    String getAddress();
}
