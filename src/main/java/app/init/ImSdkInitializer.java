/*
 * Initialises the IM SDK with the given app id and registers a listener for forced sign-outs.
 */
package app.init;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;

import prefs.LoginPrefs;
import app.route.RouteDispatcher;

public class ImSdkInitializer {
    public static void init(Context context, int appId) {
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(3);
        V2TIMManager.getInstance().initSDK(context, appId, config);
        V2TIMManager.getInstance().addIMSDKListener(new V2TIMSDKListener() {
            @Override
            public void onKickedOffline() {
                LoginPrefs.INSTANCE.setLoggedIn(false);
                RouteDispatcher.INSTANCE.buildPostcard("/offline/offline_activity", "").navigation();
            }
        });
    }
}
