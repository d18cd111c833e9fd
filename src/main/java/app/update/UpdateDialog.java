/*
 * Shows an upgrade prompt for an UpdateInfo on the top activity and drives the APK download from
 * it. show builds a non-cancellable dialog whose button either opens the app market or calls
 * downloadApk. downloadApk reuses a cached APK whose MD5 matches; otherwise it starts
 * UpdateDownloader. The DownloadProgressButton's state is the shared signal: a click can start a
 * download only from 0, onProgress sets 1, and a watchdog thread reads it to reset the button when
 * progress stops changing. Download callbacks update the button and the close icon through the
 * main handler.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.pgcvideomaker.MyApplication;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.recommend.bean.UpdateInfo;
import cn.galvivo.pgcvideomaker.recommend.update.DownloadProgressButton;
import cn.galvivo.utilcode.util.ActivityTracker;

import java.io.File;

import app.util.AppInfo;
import app.util.DensityUtils;
import app.util.HashUtil;
import com.blankj.utilcode.util.NetworkUtils;
import app.util.StoragePaths;
import app.util.StringUtils;
import util.ToastUtils2;
import app.util.ViewHelper;

public class UpdateDialog {
    /**
     * Captured once when the object is constructed, so show and the download use whichever
     * activity was on top at that moment; if it is null, show refuses with a toast.
     */
    public Activity activity = ActivityTracker.getTopActivity();
    public UpdateInfo updateInfo;
    public Dialog dialog;
    public DownloadProgressButton progressButton;
    public ImageView closeImage;

    public UpdateDialog(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void show() {
        // With no update info there is nothing to offer, so show only toasts and builds no dialog.
        if (this.updateInfo == null) {
            ToastUtils2.showShort("当前已是最新版本");
        } else if (this.activity == null) {
            ToastUtils2.showShort("当前页面异常，请稍后再试");
        } else {
            this.dialog = new Dialog(this.activity);
            // Back presses and outside touches are ignored, so the close icon is the only way to
            // dismiss the dialog.
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            View inflate = LayoutInflater.from(this.activity).inflate(R.layout.layout_update_dialog, null, false);
            this.dialog.setContentView(inflate);
            if (this.dialog.getWindow() != null) {
                this.dialog.getWindow().setBackgroundDrawableResource(R.color.backgroundDrawable);
            }
            TextView textView = inflate.findViewById(R.id.tv_title);
            if (StringUtils.isNotEmpty(this.updateInfo.upgrade_title)) {
                textView.setText(this.updateInfo.upgrade_title);
            }
            TextView textView2 = inflate.findViewById(R.id.tv_content);
            if (StringUtils.isNotEmpty(this.updateInfo.upgrade_info)) {
                textView2.setText(this.updateInfo.upgrade_info);
            }
            this.closeImage = inflate.findViewById(R.id.upgrade_close_img);
            this.closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DensityUtils.dismissDialog(UpdateDialog.this.dialog);
                }
            });
            // forced == 1 hides the close icon and any other value shows it, but onError and the
            // watchdog restore it only when forced is exactly 0.
            this.closeImage.setVisibility(this.updateInfo.forced == 1 ? 8 : 0);
            this.progressButton = (DownloadProgressButton) inflate.findViewById(R.id.btn_upgrade);
            // State 0 is the idle state that downloadApk requires before starting. The maximum of
            // 100 treats the values passed to onProgress as percentages.
            this.progressButton.setState(0);
            this.progressButton.setCurrentText("立即升级");
            this.progressButton.setMaxProgress(100);
            this.progressButton.postInvalidate();
            this.progressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blocking clicks for two seconds keeps a quick repeat tap from starting a
                    // second download while the state is still 0.
                    ViewHelper.disableClickFor(view, 2000L);
                    // Channel 0 downloads inside the app; 1 and every other value open the market
                    // listing.
                    if (UpdateDialog.this.updateInfo.upgrade_channel == 0) {
                        UpdateDialog.this.downloadApk();
                    } else if (UpdateDialog.this.updateInfo.upgrade_channel == 1) {
                        UpdateDialog.this.openMarket();
                    } else {
                        UpdateDialog.this.openMarket();
                    }
                }
            });
            this.dialog.show();
        }
    }

    public final void downloadApk() {
        // The cache name is the MD5 of the download URL plus .apk, so the same URL always maps to
        // the same file name.
        File file = new File(StoragePaths.rootDir, HashUtil.stringMd5(this.updateInfo.download_url) + ".apk");
        // A cached file is installed straight away only if its MD5 equals apk_md5. A missing or
        // mismatched file falls through to the URL checks and a fresh download.
        if (file.exists() && TextUtils.equals(this.updateInfo.apk_md5, HashUtil.fileMd5(file.getAbsolutePath()))) {
            ApkInstaller.installApk(this.activity, file.getAbsolutePath(), (UpdateDownloader.DownloadListener) null);
        } else if (StringUtils.isEmpty(this.updateInfo.download_url) || !(this.updateInfo.download_url.startsWith("http://") || this.updateInfo.download_url.startsWith("https://"))) {
            ToastUtils2.showShort("下载链接异常");
        } else if (this.progressButton.getState() == 0) {
            // Without a network the button is put back to its idle look and no service is bound.
            if (!NetworkUtils.isConnected()) {
                ToastUtils2.showShort("请检查网络连接");
                this.progressButton.setState(0);
                this.progressButton.setCurrentText("立即升级");
                this.progressButton.setProgress(0.0f);
                this.progressButton.postInvalidate();
                return;
            }
            // The close icon stays hidden during a download, even for optional updates, until
            // onError or the watchdog restores it.
            this.closeImage.setVisibility(8);
            final UpdateDownloader updateDownloader = new UpdateDownloader(this.activity, this.updateInfo.download_url);
            // Passing the expected MD5 lets UpdateDownloader reject a finished file whose hash
            // differs.
            updateDownloader.apkMd5 = this.updateInfo.apk_md5;
            updateDownloader.download(new UpdateDownloader.DownloadListener() {
                @Override
                public void onProgress(final String str, final int i) {
                    // View changes are posted to the application's main handler, so they run on
                    // the main thread whichever thread calls onProgress.
                    MyApplication.sInstance.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            UpdateDialog.this.progressButton.setState(1);
                            UpdateDialog.this.progressButton.setCurrentText("正在下载" + str);
                            UpdateDialog.this.progressButton.setProgress((float) i);
                            UpdateDialog.this.progressButton.postInvalidate();
                        }
                    });
                }

                @Override
                public void onError() {
                    ToastUtils2.showShort("下载安装包失败");
                    UpdateDialog.this.progressButton.setState(0);
                    UpdateDialog.this.progressButton.setCurrentText("立即升级");
                    if (UpdateDialog.this.updateInfo.forced == 0) {
                        UpdateDialog.this.closeImage.setVisibility(0);
                    }
                    UpdateDialog.this.progressButton.postInvalidate();
                }

                @Override
                public void start() {
                    // Watchdog: resets the button when progress stalls for more than 5 seconds
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // progress is the last sampled value and currentTimeMillis is when it
                            // last changed; they start at zero progress and the thread's start
                            // time.
                            float progress = 0.0f;
                            long currentTimeMillis = System.currentTimeMillis();
                            while (true) {
                                // The loop ends once the button leaves states 0 and 1; in either
                                // state sampling goes on, including after onError has set 0.
                                if (UpdateDialog.this.progressButton.getState() != 0 && UpdateDialog.this.progressButton.getState() != 1) {
                                    return;
                                }
                                try {
                                    // An interrupt is only printed, and the loop keeps sampling.
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                float progress2 = UpdateDialog.this.progressButton.getProgress();
                                // Any change restarts the stall timer. Example: if progress stays
                                // at 40 after changing at t=0, the reset is posted at the first
                                // sample more than 5000 ms later, about five to six seconds on.
                                if (progress2 != progress) {
                                    currentTimeMillis = System.currentTimeMillis();
                                    progress = progress2;
                                } else if (System.currentTimeMillis() - currentTimeMillis > 5000) {
                                    MyApplication.sInstance.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The reset returns the button to state 0 with retry
                                            // text, which lets the next click start a new
                                            // download.
                                            UpdateDialog.this.progressButton.setState(0);
                                            UpdateDialog.this.progressButton.setCurrentText("重试");
                                            UpdateDialog.this.progressButton.setProgress(0.0f);
                                            UpdateDialog.this.progressButton.postInvalidate();
                                            if (UpdateDialog.this.updateInfo.forced == 0) {
                                                UpdateDialog.this.closeImage.setVisibility(0);
                                            }
                                        }
                                    });
                                    // The thread exits right after posting, so each start()
                                    // produces at most one reset.
                                    return;
                                }
                            }
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * The market opens the listing for this fixed package name, not one read from updateInfo.
     */
    public final void openMarket() {
        AppInfo.openMarketApp(this.activity, "cn.galvivo.pgcvideomaker");
    }
}
