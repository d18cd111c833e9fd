/*
 * Asks NotificationManagerCompat on every call, so the answer follows a change the user makes in
 * the system settings. The page's data is ignored, and a JSON failure still answers, with {}.
 */
package app.jsbridge.handler;

import androidx.core.app.NotificationManagerCompat;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppContext;

public class GetNotificationHandler extends BridgeActionHandler {

    /**
     * Answers {"authorized":...}: whether the app may post notifications.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authorized", NotificationManagerCompat.from(AppContext.INSTANCE.getAppContext()).areNotificationsEnabled());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallBack(jsonObject.toString());
    }
}
