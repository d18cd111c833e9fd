// Stand-in for the Tencent location SDK's request (com.tencent.map.geolocation, served only native and without the calls the app makes; a device).
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    /** Levels from this one on ask for the administrative names of the fix. */
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    int requestLevel;
    /**
     * Interval, allowCache, allowDirection and locMode are stored but never read by the manager,
     * so they change nothing here.
     */
    long interval;
    boolean allowGPS = true;
    boolean gpsFirst;
    boolean allowCache;
    boolean allowDirection;
    int locMode;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }

    public TencentLocationRequest setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    public TencentLocationRequest setAllowDirection(boolean allowDirection) {
        this.allowDirection = allowDirection;
        return this;
    }

    public TencentLocationRequest setLocMode(int locMode) {
        this.locMode = locMode;
        return this;
    }
}
