/*
 * Relays Bundles between processes through a bound service. Clients register a reply Messenger
 * under an int key. A type 2 message, whether from a client or from a start Intent's extras, is
 * copied to every registered client and is also handed to a local callback found by the bundle's
 * MESSENGER_UTILS string. The callbacks map is static, so a callback is found only in the process
 * where it was put.
 */
package cn.galvivo.utilcode.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.NotificationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessengerUtils {
    public static Map<String, Object> sharedData = new HashMap<>();
    public static ConcurrentHashMap<String, MessageCallback> callbacks = new ConcurrentHashMap<>();

    public interface MessageCallback {
        void onMessage(Bundle bundle);
    }

    public static ConcurrentHashMap getCallbacks() {
        return callbacks;
    }

    public static class ServerService extends Service {
        public final ConcurrentHashMap<Integer, Messenger> clients = new ConcurrentHashMap<>();
        /**
         * The no-argument Handler uses the Looper of the thread that constructs the service, which
         * is the main thread for a Service, so all three cases and the callbacks run there.
         */
        @SuppressLint("HandlerLeak") public final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    // Registers the sender under arg1, and a later register with the same arg1
                    // replaces the earlier Messenger. replyTo must be set, because
                    // ConcurrentHashMap rejects null values.
                    clients.put(msg.arg1, msg.replyTo);
                    break;
                case 1:
                    clients.remove(msg.arg1);
                    break;
                case 2:
                    sendToClients(msg);
                    dispatchCallback(msg);
                    break;
                default:
                    super.handleMessage(msg);
                }
            }
        };
        public final Messenger messenger = new Messenger(handler);

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return messenger.getBinder();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // On Android 8.0 and later, every start command puts the service in the foreground
            // with notification id 1. Extras from the Intent then take the same path as a type 2
            // message from a client.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(1, NotificationUtils.getNotification(NotificationUtils.ChannelConfig.DEFAULT_CHANNEL_CONFIG, null));
            }
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Message msg = Message.obtain(handler, 2);
                    msg.replyTo = messenger;
                    msg.setData(extras);
                    sendToClients(msg);
                    dispatchCallback(msg);
                }
            }
            return START_NOT_STICKY;
        }

        public final void sendToClients(Message msg) {
            // A Message handed to send cannot be reused, so each client gets its own copy of
            // outMsg, and outMsg is recycled after the loop. A client whose send throws
            // RemoteException is skipped, and it stays registered until it sends a type 1 message.
            Message outMsg = Message.obtain(msg);
            for (Messenger client : clients.values()) {
                if (client == null) {
                    continue;
                }
                try {
                    client.send(Message.obtain(outMsg));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            outMsg.recycle();
        }

        /**
         * Does nothing when the bundle, its id, or a callback for that id is missing.
         */
        public final void dispatchCallback(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String id = bundle.getString("MESSENGER_UTILS");
                if (id != null) {
                    MessageCallback callback = (MessageCallback) getCallbacks().get(id);
                    if (callback != null) {
                        callback.onMessage(bundle);
                    }
                }
            }
        }
    }
}
