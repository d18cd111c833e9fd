/*
 * Bound service that downloads an APK off the main thread and streams progress back over
 * Messenger. A request arrives on the main-looper handler, which reads the URL and file name from
 * the message data and starts one new thread per request to run download. download writes into a
 * sibling .part file and renames it to the final name only after the whole body has been read. It
 * reports each outcome to the requester's replyTo Messenger through send.
 */
package cn.galvivo.pgcvideomaker.recommend.update;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import api.ApiClient;
import app.util.Logger;
import app.util.StoragePaths;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the APK a bound client asks for ("apk_url", saved as "apk_local_name".apk under the
 * app's root dir) and reports to the client's replyTo: what 0 with UPDATE_PROGRESS_TEXT and
 * UPDATE_PROGRESS_FLOAT while downloading, 1 with the APK path in obj when done, -1 on failure.
 */
public class UpdateService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            final Messenger client = message.replyTo;
            final String url = message.getData().getString("apk_url");
            final String name = message.getData().getString("apk_local_name");
            // The handler returns at once; network and disk work run on the new thread, so nothing
            // blocks the main looper.
            new Thread(() -> download(url, new File(StoragePaths.rootDir, name + ".apk"), client)).start();
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    public void download(String url, File apk, Messenger client) {
        File part = new File(apk.getPath() + ".part");
        try (Response response = ApiClient.INSTANCE.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body goes to the shared catch, which reports -1.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            long done = 0;
            int percent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Percent is integer division of the bytes so far: with a total of 200000 and
                    // 8192 read, it is 819200/200000 = 4. An unknown length (contentLength -1)
                    // keeps it at 0, so only one 0% message goes out.
                    int now = total > 0 ? (int) (done * 100 / total) : 0;
                    // Messages go out only when the whole percent changes, so a download sends at
                    // most 101 progress messages.
                    if (now != percent) {
                        percent = now;
                        Message progress = Message.obtain(null, 0);
                        Bundle data = new Bundle();
                        data.putString("UPDATE_PROGRESS_TEXT", now + "%");
                        data.putInt("UPDATE_PROGRESS_FLOAT", now);
                        progress.setData(data);
                        send(client, progress);
                    }
                }
            }
            if (!part.renameTo(apk)) {
                throw new IOException("cannot rename " + part);
            }
            send(client, Message.obtain(null, 1, apk.getAbsolutePath()));
        } catch (IOException e) {
            Logger.logException(e);
            // Removes the partial file so a failed run leaves no .part behind, before the client
            // hears -1.
            part.delete();
            send(client, Message.obtain(null, -1));
        }
    }

    private static void send(Messenger client, Message message) {
        // A dead client is only logged; the download carries on either way.
        try {
            client.send(message);
        } catch (RemoteException e) {
            Logger.logException(e);
        }
    }
}
