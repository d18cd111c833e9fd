// Stand-in for the Tencent location SDK's manager (com.tencent.map.geolocation, served only native and without the calls the app makes; a device): answers from a fix set by tests, else from the system's last known location.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    private static TencentLocationManager instance;
    private static StandInLocation standInLocation;

    private final Context context;
    private final Map<TencentLocationListener, Handler> pending = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Stand-in only (tests): the fix every later request answers with, until cleared. */
    public static synchronized void setStandInLocation(double latitude, double longitude, String nation, String province,
                                                       String city, String cityCode, String district, String adCode) {
        standInLocation = new StandInLocation(latitude, longitude, 0f, "stand-in", 0f, 0f,
                nation, province, city, cityCode, district, adCode, "");
    }

    // The device id is for the vendor's location server, which is not used here.
    public void setDeviceID(Context context, String deviceId) {
    }

    /** Answers once on the looper: the fix with ERROR_OK, or null with ERROR_UNKNOWN when there is none. */
    public int requestSingleFreshLocation(final TencentLocationRequest request, final TencentLocationListener listener, Looper looper) {
        final Handler handler = new Handler(looper);
        synchronized (pending) {
            pending.put(listener, handler);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    // removed, or replaced by a newer request of the same listener
                    if (!pending.remove(listener, handler)) {
                        return;
                    }
                }
                TencentLocation fix = fix(request);
                if (fix != null) {
                    listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
                } else {
                    listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location fix");
                }
            }
        });
        // Always 0, even when no fix will come (that failure arrives later as ERROR_UNKNOWN),
        // where the SDK can return a nonzero error code.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        synchronized (pending) {
            Handler handler = pending.remove(listener);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    private TencentLocation fix(TencentLocationRequest request) {
        synchronized (TencentLocationManager.class) {
            if (standInLocation != null) {
                return standInLocation;
            }
        }
        Location last = lastKnown(request);
        if (last == null) {
            return null;
        }
        String nation = "", province = "", city = "", district = "", address = "";
        if (request.requestLevel >= TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    nation = orEmpty(a.getCountryName());
                    province = orEmpty(a.getAdminArea());
                    city = orEmpty(a.getLocality());
                    district = orEmpty(a.getSubLocality());
                    address = a.getMaxAddressLineIndex() >= 0 ? orEmpty(a.getAddressLine(0)) : "";
                }
            } catch (IOException | IllegalArgumentException e) {
                // names stay empty
            }
        }
        // City code and adCode stay empty on this path, unlike the SDK, which fills them at the
        // admin-area level.
        return new StandInLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy(), last.getProvider(),
                last.getSpeed(), last.getBearing(), nation, province, city, "", district, "", address);
    }

    /** The newest last known fix of the providers (GPS only if allowed, and first if asked). */
    private Location lastKnown(TencentLocationRequest request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            if (request.allowGPS && request.gpsFirst) {
                best = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (best != null) {
                    return best;
                }
            }
            for (String provider : lm.getAllProviders()) {
                if (!request.allowGPS && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
