/*
 * Drains a shared list of pass-through push messages. For each message it acknowledges receipt to
 * the push SDK, decodes the payload as JSON, updates the badge, may post a notification, and
 * reports a delivery statistic. The list is a static field that getInstance creates lazily, so
 * getInstance must run before clearMessages or processMessages touch it. Tapping a posted
 * notification opens HandleGeTuiPushActivity with the raw custom_content string as an extra.
 */
package app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.galvivo.module_push.activity.HandleGeTuiPushActivity;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppContext;
import app.res.AppDrawables;
import app.util.Logger;
import app.util.StringUtils;

public class GeTuiMessageHandler {

    /**
     * Created eagerly; getInstance returns this same object and adds only the lazy creation of the
     * message list.
     */
    public static GeTuiMessageHandler instance = new GeTuiMessageHandler();

    public static GeTuiMessageHandler getInstance() {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        return instance;
    }

    /**
     * 透传消息列表
     */
    public static List<GTTransmitMessage> messages;

    public final void clearMessages() {
        messages.clear();
    }

    /**
     * Reads messages by index against the current size on each pass. Only JSONException is caught
     * per message, so any other exception ends the loop before clearMessages runs.
     */
    public void processMessages() {
        for (int i = 0; i < messages.size(); i++) {
            GTTransmitMessage transmitMessage = messages.get(i);
            String appId = transmitMessage.getAppid();
            String taskId = transmitMessage.getTaskId();
            String messageId = transmitMessage.getMessageId();
            byte[] payload = transmitMessage.getPayload();
            String pkgName = transmitMessage.getPkgName();
            String clientId = transmitMessage.getClientId();
            // The feedback acknowledgment is sent for every message, with or without a payload,
            // before any parsing.
            PushManager.getInstance().sendFeedbackMessage(AppContext.INSTANCE.getAppContext(), taskId, messageId, 90001);
            if (payload != null) {
                String data = new String(payload);
                //处理逻辑
                try {
                    JSONObject dataObj = new JSONObject(data);
                    String title = dataObj.optString("title");
                    String content = dataObj.optString("content");
                    String customContent = dataObj.optString("custom_content");
                    // optInt returns 0 when badge is missing or cannot be read as a number, so
                    // such a message clears the badge count.
                    int badge = dataObj.optInt("badge");
                    BadgeUtils.setBadgeNum(AppContext.INSTANCE.getAppContext(), badge);
                    Logger.logDebug("GeTuiIntentService content: " + customContent);
                    // A notification is posted only when both title and content are non-empty; the
                    // badge has already been set either way.
                    if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(content)) {
                        showNotification(AppContext.INSTANCE.getAppContext(), title, content, customContent, badge);
                    }
                    // If custom_content is missing or is not a JSON object, this parse throws
                    // JSONException, and the statistic report for this message is skipped.
                    JSONObject json = new JSONObject(customContent);
                    if (json.optString("from").equals("colorv")) {
                        if (json.has("route")) {
                            String type = json.optString("type");
                            if (type.equals("pop")) {

                            }
                        }
                    }
                    JSONObject statObj = new JSONObject(customContent);
                    // Both channel and push_id are required; getString throws when either is
                    // missing, and no report is sent. The report itself goes out asynchronously
                    // through PushStatUtils.
                    PushStatUtils.reportStat(statObj.getString("channel"), statObj.getString("push_id"), 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        clearMessages();
    }

    /**
     * The badge argument only sets the notification's number; the launcher badge is left to the
     * caller, which processMessages has already updated.
     */
    public final void showNotification(Context context, String title, String content, String customContent, int badge) {
        NotificationManager mNotificationManager = (NotificationManager) AppContext.INSTANCE.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, HandleGeTuiPushActivity.class);
        intent.putExtra("custom_content", customContent);
        intent.setPackage(context.getPackageName());
        // A random request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not rewrite the custom_content extra of an earlier
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The bundled large icon is the fallback. It is replaced only when custom_content has a
        // non-empty pic URL, and the image is fetched synchronously on the calling thread. Any
        // failure there is printed and the fallback is kept.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), AppDrawables.largeIcon);
        try {
            JSONObject o = new JSONObject(customContent);
            String picUrl = o.optString("pic");
            if (picUrl != null && picUrl.length() > 0) {
                URL url = new URL(picUrl);
                URLConnection conn = url.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                largeIcon = BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Notification nts;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String colorvgroup = "colorvgroup";
            // Runs on every call; the platform keeps a single channel per id, so repeated calls do
            // not add channels.
            NotificationHelper.createChannel(AppContext.INSTANCE.getAppContext(), colorvgroup, "星影通知", NotificationManager.IMPORTANCE_DEFAULT);
            nts = new Notification.Builder(context, colorvgroup)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(AppDrawables.smallIcon)
                    .setLargeIcon(largeIcon)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setChannelId(colorvgroup)
                    .setNumber(badge)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(AppDrawables.smallIcon)
                    .setLargeIcon(largeIcon)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setNumber(badge)
                    .setContentIntent(pendingIntent);
            nts = builder.build();
        }
        // The notification's hash code serves as its id, and the same value is logged so a posted
        // notification can be matched to its log line.
        mNotificationManager.notify(nts.hashCode(), nts);
        Logger.logWithTag("GeTuiIntentService", "-----------hashCode--------" + nts.hashCode());
    }

}
