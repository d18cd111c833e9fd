// Stand-in for the Tencent location SDK's listener (com.tencent.map.geolocation, served only native and without the calls the app makes; a device).
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    /**
     * The manager here never calls this; only onLocationChanged is delivered, unlike the SDK,
     * which reports provider status changes here.
     */
    void onStatusUpdate(String name, int status, String desc);
}
