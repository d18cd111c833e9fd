/*
 * Takes the top activity, which is null when none is tracked, and passes it to
 * EvvivoNativeBridge.buildHostInfo. The page's data is ignored, and the answer is that info turned
 * into JSON.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import app.evvivo.EvvivoNativeBridge;
import cn.galvivo.utils.ActivityManagerUtils;

public class GetInfoHandler extends BridgeActionHandler {

    /**
     * Answers the host info (user, device, app, servers), the same the script pages get.
     */
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        Activity activity = ActivityManagerUtils.INS.getTopActivity() != null ? ActivityManagerUtils.INS.getTopActivity().get() : null;
        callback.onCallBack(EvvivoNativeBridge.INSTANCE.buildHostInfo(activity).toJSONObject().toString());
    }
}
