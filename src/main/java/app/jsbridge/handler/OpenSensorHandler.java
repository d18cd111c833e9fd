/*
 * Each call registers one accelerometer listener that waits for a single shake, reports it through
 * sendJsEvent and then unregisters itself. The handler keeps only the latest listener, so a second
 * call before any shake replaces the first and at most one event is pending. The answer goes back
 * at once, before any shake happens.
 */
package app.jsbridge.handler;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppContext;
import app.util.Logger;

public class OpenSensorHandler extends BridgeActionHandler {
    public interface Listener {
        void sendJsEvent(String type);
    }

    /** acceleration beyond gravity, in m/s², that counts as a shake */
    public static final float SHAKE_THRESHOLD = 15f;

    public Listener listener;

    /**
     * The one waiting listener, or null once it has fired; shared by the calls and the sensor
     * callback.
     */
    private SensorEventListener sensorListener;

    public OpenSensorHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * Opens the accelerometer; the first shake sends the JS event named by "type" ("shake" by
     * default) and closes it. Answers {"ret":false} on a device without an accelerometer, {} when
     * data is not valid JSON.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            final String type = new JSONObject(data).optString("type", "shake");
            final SensorManager sensorManager = (SensorManager) AppContext.INSTANCE.getAppContext().getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // Drops an earlier listener that is still waiting, so repeated calls cannot stack
                // listeners that would each fire on the same shake.
                if (sensorListener != null) {
                    sensorManager.unregisterListener(sensorListener);
                }
                sensorListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        float x = event.values[0], y = event.values[1], z = event.values[2];
                        // The size of the acceleration minus standard gravity. A phone at rest
                        // reads about (0, 0, 9.81) and gives 0. (25, 0, 9.81) gives about 26.9 −
                        // 9.81 ≈ 17.0, over 15, so it fires; (20, 10, 5) gives about 22.9 − 9.81 ≈
                        // 13.1, so it does not.
                        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
                        if (force > SHAKE_THRESHOLD) {
                            sensorManager.unregisterListener(this);
                            // Clears the field only if it still points at this listener, so a
                            // newer listener registered in the meantime is kept.
                            if (sensorListener == this) {
                                sensorListener = null;
                            }
                            if (listener != null) {
                                listener.sendJsEvent(type);
                            }
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor s, int accuracy) {
                    }
                };
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
            jsonObject.put("ret", sensor != null);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        callback.onCallBack(jsonObject.toString());
    }
}
