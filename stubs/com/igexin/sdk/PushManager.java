// Stand-in for the Getui push SDK's PushManager (com.igexin, not served here and native): issues a client id and hands it, and stand-in messages, to the app's GTIntentService.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Issues the client id (kept across runs) and reports it to the app's intent service. */
    public void initialize(Context context) {
        final Context app = context.getApplicationContext();
        final String cid = clientId(app);
        final GTIntentService service = intentService(app);
        if (service == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveServicePid(app, Process.myPid());
                service.onReceiveClientId(app, cid);
            }
        });
    }

    /** Acknowledges a transmitted message; a feedback needs both ids. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // Sends nothing in this stub, unlike Getui's SDK, which reports the action to its servers;
        // true only says that both ids were given.
        return taskId != null && messageId != null;
    }

    // The app shows its notifications itself (and then opens the system settings): nothing to turn on.
    public void openNotification(Context context) {
    }

    // Launcher badges of the vendors' own launchers: no such launcher here.
    public void setHwBadgeNum(Context context, int num) {
    }

    public void setVivoAppBadgeNum(Context context, int num) {
    }

    public void setOPPOBadgeNum(Context context, int num) {
    }

    /**
     * Stand-in only (tests): delivers a transmitted message with this payload, as the push channel
     * would, to the GTIntentService that the app's manifest declares, on the main looper; with no
     * such service declared, nothing is delivered.
     */
    public static void deliverStandInMessage(Context context, byte[] payload) {
        final Context app = context.getApplicationContext();
        final GTIntentService service = intentService(app);
        if (service == null) {
            return;
        }
        final GTTransmitMessage msg = new GTTransmitMessage(appId(app), UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), payload, app.getPackageName(), INSTANCE.clientId(app));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveMessageData(app, msg);
            }
        });
    }

    private synchronized String clientId(Context app) {
        if (clientId == null) {
            SharedPreferences prefs = app.getSharedPreferences("com.igexin.sdk", Context.MODE_PRIVATE);
            clientId = prefs.getString("cid", null);
            if (clientId == null) {
                // Made locally as 32 hex characters, unlike Getui's SDK, whose client id comes
                // from its servers.
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("cid", clientId).apply();
            }
        }
        return clientId;
    }

    /** The push app id the app declares as GETUI_APPID meta-data, or null. */
    private static String appId(Context app) {
        try {
            android.os.Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("GETUI_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The GTIntentService subclass the app declares as a service in its manifest, or null. */
    private static GTIntentService intentService(Context app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo s : info.services) {
                Class<?> c = Class.forName(s.name, true, app.getClassLoader());
                if (GTIntentService.class.isAssignableFrom(c)) {
                    // Built by its no-argument constructor rather than started by the system,
                    // unlike Getui's SDK, which runs this service through service intents. So none
                    // of its lifecycle callbacks run, and it has no base context.
                    return (GTIntentService) c.newInstance();
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException
                | InstantiationException | IllegalAccessException e) {
            // no usable service declared
        }
        return null;
    }
}
