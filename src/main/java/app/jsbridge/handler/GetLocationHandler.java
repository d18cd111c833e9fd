/*
 * The permission check only tells LocationClient whether it may ask for a fix; this handler never
 * requests the permission itself. Each result LocationClient reports, success or failure, is
 * turned into JSON and sent through the same callback.
 */
package app.jsbridge.handler;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import cn.galvivo.location.Location;
import cn.galvivo.location.LocationClient;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppContext;
import app.util.KeyValueStore;

public class GetLocationHandler extends BridgeActionHandler {

    /**
     * Asks for a fresh fix (allowed only with the location permission) and answers the place, or
     * {"code":type,"message":reason} when there is none; like the script pages, the status is
     * kept under "location_status".
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        // Only fine location counts here: a grant of coarse location alone is treated as not
        // granted.
        boolean granted = ContextCompat.checkSelfPermission(AppContext.INSTANCE.getAppContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        LocationClient.getInstance().checkLocation(granted, true, new LocationClient.LocationListener() {
            @Override
            public void onLocationSuccess(Location location) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // A success with a null location still answers {} and still stores 4 under
                    // "location_status".
                    if (location != null) {
                        jsonObject.put("lng", location.lng);
                        jsonObject.put("lat", location.lat);
                        jsonObject.put("country", location.country);
                        jsonObject.put("province", location.province);
                        jsonObject.put("city", location.city);
                        jsonObject.put("district", location.district);
                        jsonObject.put("town", location.town);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The status is written before the callback, so whatever runs on receiving the
                // answer already finds the new value in the store.
                KeyValueStore.INSTANCE.put("location_status", 4);
                callback.onCallBack(jsonObject.toString());
            }

            @Override
            public void onLocationFailure(Location location, String reason, int type) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", type);
                    jsonObject.put("message", reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The failure type is both stored and sent as "code". For example, a failure of
                // type 2 stores 2 and answers {"code":2,"message":reason}.
                KeyValueStore.INSTANCE.put("location_status", type);
                callback.onCallBack(jsonObject.toString());
            }
        });
    }
}
