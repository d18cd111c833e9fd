/*
 * Runs an APK download through the bound UpdateService and passes its replies to a
 * DownloadListener. download creates a Messenger whose handler interprets the service's replies,
 * then binds the service. Once connected, it sends the URL with that Messenger as replyTo and
 * calls start. A finished file is checked against apkMd5, which callers set after construction and
 * before download, and is then passed to ApkInstaller.
 */
package app.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.galvivo.pgcvideomaker.recommend.update.UpdateService;

import app.util.HashUtil;
import app.util.StringUtils;

public class UpdateDownloader {
    public Messenger clientMessenger;
    public Messenger serviceMessenger;
    public Activity activity;
    public String apkUrl;
    public String apkMd5;
    public DownloadListener listener;

    public interface DownloadListener {
        void onError();

        void onProgress(String str, int i);

        void start();
    }

    public UpdateDownloader(Activity activity, String apkUrl) {
        this.activity = activity;
        this.apkUrl = apkUrl;
    }

    public void download(DownloadListener downloadListener) {
        this.listener = downloadListener;
        // A Handler built without arguments uses the calling thread's looper, so listener
        // callbacks run on the thread that called download; from UpdateDialog's click handler that
        // is the main thread.
        this.clientMessenger = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // -1: download failed, 0: progress update, 1: finished, obj holds the APK path
                switch (message.what) {
                    case -1:
                        downloadListener.onError();
                        return;
                    case 0:
                        Bundle data = message.getData();
                        // The progress text and integer progress are read from the message's
                        // bundle.
                        downloadListener.onProgress(data.getString("UPDATE_PROGRESS_TEXT"), data.getInt("UPDATE_PROGRESS_FLOAT"));
                        return;
                    case 1:
                        String apkPath = (String) message.obj;
                        String expectedMd5 = UpdateDownloader.this.apkMd5;
                        // When apkMd5 is set, a missing path or a different hash reports onError
                        // instead of installing. When apkMd5 is empty the file is installed
                        // unchecked, and an empty path then makes installApk return without doing
                        // anything.
                        if (StringUtils.isNotEmpty(expectedMd5) && (StringUtils.isEmpty(apkPath) || !TextUtils.equals(expectedMd5, HashUtil.fileMd5(apkPath)))) {
                            downloadListener.onError();
                            return;
                        }
                        ApkInstaller.installApk(UpdateDownloader.this.activity, apkPath, downloadListener);
                        return;
                    default:
                        return;
                }
            }
        });
        this.activity.bindService(new Intent(this.activity, UpdateService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                UpdateDownloader.this.serviceMessenger = new Messenger(iBinder);
                Message obtain = Message.obtain();
                // replyTo carries clientMessenger, which gives the service a channel back to the
                // handler above.
                obtain.replyTo = UpdateDownloader.this.clientMessenger;
                Bundle bundle = new Bundle();
                bundle.putString("apk_url", UpdateDownloader.this.apkUrl);
                // The local name is the URL's MD5, the same hash UpdateDialog uses to name its
                // cached APK.
                bundle.putString("apk_local_name", HashUtil.stringMd5(UpdateDownloader.this.apkUrl));
                obtain.setData(bundle);
                try {
                    UpdateDownloader.this.serviceMessenger.send(obtain);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // start runs even if send throws, so UpdateDialog's watchdog still resets the
                // button when no progress arrives.
                downloadListener.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, 1);
    }
}
