/*
 * Receives callbacks from the GeTui push SDK. The service pid is stored in KeyValueStore, and the
 * client id and device token go to PushTokenRegistrar. Each pass-through message is acknowledged,
 * parsed and either routed straight to PushRouter or shown as a notification. The other callbacks
 * do nothing beyond logging a notification click.
 */
package cn.galvivo.module_push.service;

import app.push.NotificationHelper;
import app.push.PushRouter;
import app.push.PushStatUtils;
import app.push.PushTokenRegistrar;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.KeyValueStore;
import app.util.Logger;
import app.util.StringUtils;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */


public class GetuiIntentService extends GTIntentService {
    /**
     * Payload of the latest pass-through message, reset to null at the start of each one and
     * shared across calls on this service instance.
     */
    public String customContent;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.logWithTag("GeTuiIntentService", "onReceiveServicePid  " + pid);
        KeyValueStore.INSTANCE.put("receiveServicePid", pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // 获取 ClientID(CID)
        Logger.logWithTag("GeTuiIntentService ", "  onReceiveClientId " + clientId);
        PushTokenRegistrar.registerClientId(clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Logger.logWithTag("GeTuiIntentService", msg.getMessageId() + "  " + (msg.getPayload() == null ? null : new String(msg.getPayload())));
        customContent = null;
        String appid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        // Feedback is sent before the null check, so messages without a payload are acknowledged
        // too.
        PushManager.getInstance().sendFeedbackMessage(context, appid, messageid, 90001);
        if (payload == null) {
            return;
        }
        // Decoded with the default charset, which is UTF-8 on Android.
        String content = new String(payload);
        //送过来的内容
        try {
            JSONObject object = new JSONObject(content);
            String title = object.optString("title");
            String content_txt = object.optString("content");
            // optString gives an empty string for a missing key, and parsing that below throws
            // JSONException, which is caught.
            customContent = object.optString("custom_content");
            int sound = object.optInt("sound");
            int badge = object.optInt("badge");//显示数字
            Logger.logDebug("GeTuiIntentService content: " + customContent);

            JSONObject customJson = new JSONObject(customContent);

            // Reports delivery with code 1; a missing channel or push_id throws here and skips
            // both routing and the notification.
            PushStatUtils.reportStat(customJson.getString("channel"), customJson.getString("push_id"), 1);
            // Direct routing needs a specific from value, a route key and type pop; optString
            // never returns null, so these equals calls cannot throw.
            if(customJson.optString("from").equals("colorv") && customJson.has("route") && customJson.optString("type").equals("pop")){
                PushRouter.handleMessageArrived(customContent);
            }else{
                // A notification needs both title and content, otherwise the message ends after
                // the stat report.
                if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(content_txt))
                    NotificationHelper.showNotification(context, title, content_txt, customContent, sound, badge);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收 cid 状态
     **/
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage notification) {
        Logger.logWithTag("GeTuiIntentService", "  onNotificationMessageClicked");
    }

    @Override
    public void onReceiveDeviceToken(Context context, String deviceToken) {
        PushTokenRegistrar.registerToken(context, deviceToken);
    }
}
