/*
 * Wraps one-shot Tencent location requests in a singleton shared by the whole process.
 * checkLocation uses the force flag, the state of the system GPS provider and the caller's
 * permission to decide between answering from the cache and calling initLocation. initLocation
 * reuses a recent fix or asks the SDK for one fresh fix. The SDK answers in onLocationChanged,
 * which passes a good fix to handleLocationResult to be built, stamped, reported and stored. Every
 * answer goes to the single callback field.
 */
package cn.galvivo.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import app.AppContext;
import app.util.KeyValueStore;
import app.util.Logger;

/**
 * Fetches a single location from the Tencent SDK and keeps the newest result in lastLocation,
 * persisted under "location_new" so it survives restarts.
 */
public class LocationClient implements TencentLocationListener {

    /**
     * The only listener. Each checkLocation overwrites it, even with null, and after a null
     * overwrite results are still processed but reported to no one.
     */
    public LocationListener callback;
    /**
     * Refreshed from the system GPS provider on every checkLocation that gets past the unforced
     * early return; it is true until then.
     */
    public boolean gpsEnabled = true;
    /**
     * Set only when a request starts and cleared by handleLocationResult; while it is null,
     * handleLocationResult ignores incoming fixes.
     */
    public TencentLocationManager locationManager = null;
    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully
     * constructed instance.
     */
    public static volatile LocationClient instance;
    /**
     * Monitor object for the slow path of getInstance.
     */
    public static final byte[] lock = new byte[0];
    /**
     * Passed to every failure callback as the best fix known so far, even when it is null.
     */
    public Location lastLocation;
    public LocationManager systemLocationManager;

    /**
     * The first null test skips locking once the instance exists; the second, under the lock,
     * stops two threads that both saw null from building two clients.
     */
    public static LocationClient getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationClient();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so new LocationClient() also works and gives a separate client with its own callback
     * and request state, bypassing the singleton.
     */
    public LocationClient() {
        // When nothing is stored and this yields null, initLocation skips the reuse check and
        // failure callbacks receive null.
        lastLocation = KeyValueStore.INSTANCE.getParcelable("location_new", Location.class);
        systemLocationManager = (LocationManager) AppContext.INSTANCE.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * For example, isForce true with GPS on and isCanUseLocation false reports type 2 with the
     * cached fix, while isForce true with GPS on and location allowed goes to initLocation. A null
     * callback with isForce false skips the early return and goes on to the GPS checks.
     */
    public void checkLocation(boolean isCanUseLocation, boolean isForce, LocationListener callback) {
        Logger.logWithTag("GetLocationJobForEvvivo", "checkLocation");
        // Only the latest callback is kept; a result from an earlier request goes to the newer
        // caller.
        this.callback = callback;

        // Without force, the cached location is returned at once with type 10, even when it is
        // null, and no request is made.
        if (callback != null && !isForce) {
            callback.onLocationFailure(lastLocation, "", 10);
            return;
        }

        // With GPS off the callback gets type 0, and with location not allowed it gets type 2;
        // neither case starts a request.
        gpsEnabled = systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabled) {
            if (isCanUseLocation) {
                initLocation();
            } else {
                if (callback != null) {
                    callback.onLocationFailure(lastLocation, "", 2);
                }
            }
        } else {
            if (this.callback != null) {
                this.callback.onLocationFailure(lastLocation, "", 0);
            }
        }
    }

    /**
     * Request for a fix with GPS allowed but not preferred, and without direction.
     */
    public final TencentLocationRequest createRequest() {
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(3);
        request.setInterval(2000);
        request.setAllowGPS(true);
        request.setGpsFirst(false);
        // Reuse across calls comes from lastLocation and the one-minute check in initLocation, not
        // from the SDK.
        request.setAllowCache(false);
        request.setAllowDirection(false);
        request.setLocMode(10);
        return request;
    }

    /**
     * With lastUpdateTime at 0 the age is far over a minute, so a request always follows. If
     * setting up the request throws, the error is only logged and the callback is never called.
     */
    public void initLocation() {
        Logger.logWithTag("GetLocationJobForEvvivo", "initLocation");
        // A location younger than one minute is reused instead of requesting a new one
        if (lastLocation != null && System.currentTimeMillis() - lastLocation.lastUpdateTime < 60000) {
            // For example, a fix stamped 45000 ms ago is reported here at once, before
            // checkLocation returns; a fix 60000 ms old or older leads to a new request.
            Logger.logWithTag("GetLocationJobForEvvivo", "initLocation mLocation: " + lastLocation.toString());
            if (callback != null) {
                this.callback.onLocationSuccess(lastLocation);
            }
        } else {
            Logger.logWithTag("GetLocationJobForEvvivo", "initLocation start");
            try {
                // Assigning locationManager is what lets handleLocationResult accept the coming
                // result.
                locationManager = TencentLocationManager.getInstance(AppContext.INSTANCE.getAppContext());
                AppContext appContext = AppContext.INSTANCE;
                locationManager.setDeviceID(appContext.getAppContext(), appContext.getDeviceId());
                TencentLocationRequest request = createRequest();
                // The result arrives in onLocationChanged on the main thread.
                locationManager.requestSingleFreshLocation(request, this, Looper.getMainLooper());
            } catch (Exception e) {
                Logger.logWithTag("GetLocationJobForEvvivo", "e = " + e);
            }
        }
    }

    /**
     * Nulling locationManager makes only the first result after a request count; later calls do
     * nothing. The callback runs before the location is saved, so an exception it throws skips the
     * save and is swallowed.
     */
    public void handleLocationResult(TencentLocation tencentLocation) {
        if (null != locationManager) {
            // removeUpdates detaches this listener so the SDK sends no more results for this
            // request.
            locationManager.removeUpdates(this);
            locationManager = null;
            try {
                if (tencentLocation != null) {
                    // Only these fields are kept; accuracy, provider, speed, bearing and address
                    // are logged in onLocationChanged and then dropped.
                    Location location = new Location.LocationBuilder()
                            .setLat(tencentLocation.getLatitude())
                            .setLng(tencentLocation.getLongitude())
                            .setCountry(tencentLocation.getNation())
                            .setProvince(tencentLocation.getProvince())
                            .setCity(tencentLocation.getCity())
                            .setCityCode(tencentLocation.getCityCode())
                            .setDistrict(tencentLocation.getDistrict())
                            .setAdcode(tencentLocation.getadCode())
                            .build();

                    // Stamped here because the builder leaves it 0; initLocation reads it for the
                    // one-minute reuse.
                    location.lastUpdateTime = System.currentTimeMillis();
                    // lastLocation is updated before the callback runs, so a listener that calls
                    // checkLocation again sees the new fix.
                    lastLocation = location;
                    Logger.logWithTag("loc", location.toString());
                    if (callback != null) {
                        this.callback.onLocationSuccess(location);
                    }
                    KeyValueStore.INSTANCE.putParcelable("location_new", lastLocation);
                } else {
                    // A null fix still reports success, passing the cached location.
                    if (callback != null) {
                        this.callback.onLocationSuccess(lastLocation);
                    }
                }
            } catch (Exception e) {
                // Any exception from building, reporting or saving ends up here; lastLocation may
                // already hold the new fix when the save did not happen.
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main looper given with the request. Only a non-null fix with ERROR_OK reaches
     * handleLocationResult. An error code or a null fix reports type 2 with the cached location.
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int errorNo, String reason) {
        if (tencentLocation != null) {
            StringBuffer sb = new StringBuffer();
            if (errorNo == TencentLocation.ERROR_OK) {
                sb.append("定位成功" + "\n");
                sb.append("经    度    : " + tencentLocation.getLongitude() + "\n");
                sb.append("纬    度    : " + tencentLocation.getLatitude() + "\n");
                sb.append("精    度    : " + tencentLocation.getAccuracy() + "米" + "\n");
                sb.append("提供者    : " + tencentLocation.getProvider() + "\n");
                sb.append("速    度    : " + tencentLocation.getSpeed() + "米/秒" + "\n");
                sb.append("角    度    : " + tencentLocation.getBearing() + "\n");
                sb.append("国    家    : " + tencentLocation.getNation() + "\n");
                sb.append("省            : " + tencentLocation.getProvince() + "\n");
                sb.append("市            : " + tencentLocation.getCity() + "\n");
                sb.append("城市编码 : " + tencentLocation.getCityCode() + "\n");
                sb.append("区            : " + tencentLocation.getDistrict() + "\n");
                sb.append("区域 码   : " + tencentLocation.getadCode() + "\n");
                sb.append("地    址    : " + tencentLocation.getAddress() + "\n");
                handleLocationResult(tencentLocation);
            } else {
                sb.append("定位失败" + "\n");
                sb.append("错误码:" + errorNo + "\n");
                sb.append("错误描述:" + reason + "\n");
                if (callback != null) {
                    // The failure path leaves locationManager set and the listener attached,
                    // unlike handleLocationResult.
                    callback.onLocationFailure(lastLocation, reason, 2);
                }
            }
            Logger.logWithTag("GetLocationJobForEvvivo", "onLocationChanged, result = " + sb.toString());

        } else {
            Logger.logWithTag("GetLocationJobForEvvivo", "onLocationChanged 定位失败，loc is null");
            if (callback != null) {
                callback.onLocationFailure(lastLocation, "onLocationChanged 定位失败，loc is null", 2);
            }
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        Logger.logWithTag("GetLocationJobForEvvivo", "onStatusUpdate, name = " + name + ", status = " + status + ", desc = " + desc);
    }

    /**
     * Either method can run synchronously inside checkLocation or initLocation, or later on the
     * main thread when the SDK answers.
     */
    public interface LocationListener {
        /**
         * 成功获得定位回调
         *
         * @param location 定位
         */
        void onLocationSuccess(Location location);

        /**
         * 获得定位回调
         *
         * @param location    定位
         * @param reason      错误原因
         * @param loadingType 0 关闭gps，2 不可定位或错误，10 未强制定位
         */
        void onLocationFailure(Location location, String reason, int loadingType);
    }
}
