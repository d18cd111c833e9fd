/*
 * Creates notification channels, optionally with one of five bundled sounds, and posts push
 * notifications whose channel or sound is picked from a ring number. On Android O and later the
 * sound belongs to the channel and must be chosen when the channel is created. Before O,
 * showNotification attaches the sound to each notification instead. Posting also updates the icon
 * badge through BadgeUtils.
 */
package app.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.galvivo.module_push.activity.HandleGeTuiPushActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import org.json.JSONObject;

import app.res.AppDrawables;
import app.res.AppSounds;
import app.util.Logger;

public class NotificationHelper {
    /**
     * Valid only on API 26 and later, where NotificationChannel exists; callers must check the SDK
     * level first.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context, String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.createNotificationChannel(channel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannelWithSound(Context context, String id, String name, int importance, int soundNo) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        // Numbers 1 to 5 select soundResIds[soundNo - 1], so 3 uses AppSounds.sound3 through an
        // android.resource URI built from the package name and the resource id. Any other number
        // leaves the channel's default sound.
        switch (soundNo) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                int soundId = soundResIds[soundNo - 1];
                Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
                // The sound is set before createNotificationChannel because the platform ignores
                // sound changes to a channel that already exists.
                channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                break;
            default:
                break;
        }
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.createNotificationChannel(channel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createDefaultChannels(Context context) {
        // Importance 4 is the platform's IMPORTANCE_HIGH value. Sound number 0 falls to the
        // default case, so these three channels keep the system sound.
        createChannelWithSound(context,"colorv100","彩友群私信",4,0);
        createChannelWithSound(context,"colorv","彩友群通知",4,0);
        createChannelWithSound(context,"colorv0","彩友群通知0",4,0);
    }

    /**
     * Order matters: createChannelWithSound reads index soundNo - 1, so entry 0 belongs to sound
     * number 1.
     */
    public static final int[] soundResIds = new int[]{AppSounds.sound1, AppSounds.sound2, AppSounds.sound3, AppSounds.sound4, AppSounds.sound5};

    public static void showNotification(Context context, String title, String content, String customContent, int ringNo, int badge) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, HandleGeTuiPushActivity.class);
        intent.putExtra("custom_content", customContent);
        intent.setPackage(context.getPackageName());
        // A random request code keeps each notification's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT cannot rewrite an earlier notification's custom_content extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // This bundled icon is kept unless custom_content holds a non-empty pic URL whose image
        // downloads on the calling thread; any parse or network failure is printed and the
        // fallback stays.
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
            // The channel id is "colorv" plus the ring number: 3 gives colorv3, 0 gives colorv0
            // and 100 gives colorv100. Negative numbers, 6 to 99 and anything above 100 use
            // colorvgroup0. The chosen channel must already exist; createDefaultChannels creates
            // only colorv0, colorv and colorv100.
            String channelId = "colorv" + ringNo;
            if (ringNo < 0 || (ringNo > 5 && ringNo != 100)) {
                channelId = "colorvgroup0";
            }
            nts = new Notification.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(AppDrawables.smallIcon)
                    .setLargeIcon(largeIcon)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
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
            // Before O the sound is attached per notification. Ring numbers outside 1 to 5 set no
            // sound, leaving vibration as the only default.
            switch (ringNo) {
                case 1:
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + AppSounds.sound1));
                    break;
                case 2:
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + AppSounds.sound2));
                    break;
                case 3:
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + AppSounds.sound3));
                    break;
                case 4:
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + AppSounds.sound4));
                    break;
                case 5:
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + AppSounds.sound5));
                    break;
            }
            nts = builder.build();
        }
        // Posts under the notification's hash code as its id, then sets the launcher badge to the
        // same count that was passed to setNumber.
        mNotificationManager.notify(nts.hashCode(), nts);
        BadgeUtils.setBadgeNum(context, badge);
        Logger.logWithTag("GeTuiIntentService", "-----------hashCode--------" + nts.hashCode());
    }
}
