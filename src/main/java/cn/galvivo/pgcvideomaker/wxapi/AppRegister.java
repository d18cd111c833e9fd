/*
 * On any broadcast it receives, it creates a WeChat API object with a null app id and registers
 * the app id string with WeChat.
 */
package cn.galvivo.pgcvideomaker.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** 到微信终端注册 App 的广播接收器 */
public class AppRegister extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        IWXAPI api =
            WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WX_APP_ID");
    }
}
