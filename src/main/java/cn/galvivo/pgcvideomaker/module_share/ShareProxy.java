/*
 * Sends web pages, images and mini-program cards from an Activity to WeChat and QQ through their
 * SDKs, first making sure a small local logo thumbnail exists. downloadLogoAndShare and
 * shareMiniProgramWithDownload reuse a cached "_mini.jpg" thumbnail, or shrink a cached original,
 * or download the original and then shrink it, and only after that hand off. downloadLogoAndShare
 * re-enters shareByChannel through shareWithChannel, with the thumbnail's relative key stored in
 * mini_path. shareByChannel picks the route from channel, share_type and page_type, and on the
 * WeChat and QQ routes it calls the callback as soon as the request is handed to the SDK. URLs and
 * relative keys are mapped to files through ShareMediaPaths, and an empty value falls back to
 * inner/logo.jpg; the WeChat API object is created lazily and cached on the instance.
 */
package cn.galvivo.pgcvideomaker.module_share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.module_share.bean.ShareObject;
import cn.galvivo.utils.ImageUtil;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import app.download.DownloadHelper;

import app.AppContext;

import app.api.DomainStore;

import app.util.StringUtils;
import app.util.DebugFlags;
import app.util.StoragePaths;
import util.ToastUtils2;
import app.util.Logger;

/**
 * 社交平台调用代理层
 */
public class ShareProxy {

    /**
     * Host Activity, used as the SDK context, for string resources and toasts, and as the
     * FileProvider context.
     */
    public Activity activity;
    /**
     * Reset on every shareByChannel call: true for the blocked channel list, false otherwise, so
     * callers can read it right after dispatch.
     */
    public boolean channelUnsupported; //是否为不支持的分享渠道

    public ShareProxy(Activity activity) {
        this.activity = activity;
    }

    /**
     * Its single call means the request was handed off or skipped, not that the user finished
     * sharing in the other app.
     */
    public interface ShareCallback {
        void onShareComplete();
    }

    /**
     * 下载logo并且分享
     */
    public void downloadLogoAndShare(final int channel, final ShareObject shareObject, final ShareCallback shareCallback) {
        // A missing logo goes straight to sharing with an empty thumbnail path; a null share
        // object only completes.
        if (shareObject == null || StringUtils.isEmpty(shareObject.logo_url)) {
            if (shareObject != null) {
                shareWithChannel(channel, shareObject, "", shareCallback);
            } else if (shareCallback != null) {
                shareCallback.onShareComplete();
            }
            return;
        }
        String logoUrl = shareObject.logo_url;
        if (TextUtils.isEmpty(logoUrl) == false && shareObject.logo_url.startsWith("http")) {
            logoUrl = URI.create(shareObject.logo_url).getPath().substring(1);
        }

        // The thumbnail sits next to the original under the same key plus _mini.jpg, e.g.
        // a/b.png_mini.jpg.
        String relative_logo = logoUrl + "_mini.jpg";
        String localMiniPath = ShareMediaPaths.resolveMediaPath(relative_logo);
        File miniFile = new File(localMiniPath);
        // Three levels: reuse the cached thumbnail, else build it from a cached original, else
        // download the original first.
        if (miniFile.exists()) {
            // shareWithChannel stores this relative key in mini_path; loadLogoBitmap and
            // toLocalPath resolve it again later.
            shareWithChannel(channel, shareObject, relative_logo, shareCallback);
        } else {
            final String localPath = ShareMediaPaths.resolveMediaPath(logoUrl);
            Logger.logWithTag("ShareProxy", "downloadLogoAndShare, logoUrl = " + shareObject.logo_url + ", localMiniPath = " + localMiniPath + ", miniFile.exists() = " + miniFile.exists() + ", localPath = " + localPath);
            if (new File(localPath).exists()) {
                // 改变大小为100 x 100
                ImageUtil.INS.compressImageWithLength(localPath, localMiniPath, 100, 100, 90);
                shareWithChannel(channel, shareObject, relative_logo, shareCallback);
            } else {

                // A relative logo URL is joined with the API base URL before downloading; this
                // rewrites shareObject.logo_url, which the image share routes read later.
                if (StringUtils.isHttpUrl(shareObject.logo_url) == false){
                    shareObject.logo_url = StringUtils.joinPath(shareObject.logo_url, DomainStore.INSTANCE.getBaseUrl());
                }

                // Downloads into StoragePaths.rootDir under the logoUrl key, and either outcome
                // still ends in a share.
                DownloadHelper.getInstance().downloadFile(shareObject.logo_url, StoragePaths.rootDir, logoUrl, new DownloadHelper.DownloadListener2() {
                    @Override
                    public void onSuccess(String filePath) {
                        Logger.logWithTag("ShareProxy", "downloadLogoAndShare: onSuccess, localPath = " + localPath + ", localMiniPath = " + localMiniPath);
                        // 改变大小为100 x 100
                        ImageUtil.INS.compressImageWithLength(localPath, localMiniPath, 100, 100, 90);

                        shareWithChannel(channel, shareObject, relative_logo, shareCallback);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Logger.logWithTag("ShareProxy", "downloadLogoAndShare: onFailure");
                        // On failure the share goes ahead with an empty thumbnail key, which later
                        // maps to the default inner/logo.jpg path.
                        shareWithChannel(channel, shareObject, "", shareCallback);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress, long max) {
                    }
                });
            }
        }
    }

    /**
     * 分享的方法
     *
     * @param shareObject 分享内容
     */
    public void share(ShareObject shareObject) {
        // Passes no callback, so completion is not reported to anyone.
        shareByChannel(shareObject, null);
    }


    /**
     * Entry point for every share; downloadLogoAndShare also lands here through shareWithChannel
     * once the thumbnail step is done.
     */
    public void shareByChannel(ShareObject shareObject, ShareCallback shareCallback) {
        int channel = shareObject.channel;
        // 不支持的分享渠道
        if (channel == 12 || channel == 15 || channel == 0 || channel == 16 || channel == 18) {
            // The toast needs a non-empty title; the flag and the callback are set either way.
            if (StringUtils.isNotEmpty(shareObject.title)) {
                Context context = activity;
                ToastUtils2.showShortWithContext(context, activity.getString(R.string.fourthString));
            }

            channelUnsupported = true;
            if (shareCallback != null) {
                shareCallback.onShareComplete();
            }
            return;
        }

        channelUnsupported = false;
        // A missing share_type defaults to normal, with a toast only when DebugFlags is on, so the
        // equals calls below never see null.
        if (shareObject.share_type == null) {
            if (DebugFlags.enabled) {
                ToastUtils2.showShort("shareob.share_type == null");
            }
            shareObject.share_type = "normal";
        }
        // Channels outside 1, 2, 6 and 7 match no case, so nothing is sent and the callback is not
        // called.
        switch (shareObject.channel) {
            case 2: // 微信好友
            case 1: // 朋友圈
                if (shareObject.channel == 2) {
                    // A normal share on channel 2 whose page_type is mp becomes a mini-program
                    // card; that route calls the callback itself, hence the early return.
                    if (shareObject.share_type.equals("normal") && shareObject.page_type != null && shareObject.page_type.equals("mp")) {
                        shareMiniProgramWithDownload(shareObject, shareCallback);
                        return;
                    }
                }

                // mini_path holds the relative thumbnail key; an empty key falls back to
                // inner/logo.jpg, and a file that fails to decode gives a null logo and no
                // thumbnail.
                if (shareObject.share_type.equals("normal")) {
                    shareWebpageToWeixin(
                            shareObject.url,
                            shareObject.title,
                            shareObject.desc,
                            loadLogoBitmap(shareObject.mini_path),
                            shareObject.channel == 1
                    );
                } else if (shareObject.share_type.equals("image")) {
                    // For image shares logo_url carries the image itself, while mini_path supplies
                    // its thumbnail.
                    shareImageToWeixin(
                            shareObject.logo_url,
                            loadLogoBitmap(shareObject.mini_path),
                            shareObject.channel == 1
                    );
                }
                // Runs right after the request is handed to WeChat, and also when share_type
                // matched neither branch and nothing was sent.
                if (shareCallback != null) {
                    shareCallback.onShareComplete();
                }
                break;

            case 6: // QQ
            case 7: // QQ空间
                // QQ gets a file path rather than a Bitmap; any share_type other than normal is
                // sent as a local image.
                if (shareObject.share_type.equals("normal")) {
                    shareToQq(
                            shareObject.url,
                            shareObject.title,
                            shareObject.desc,
                            toLocalPath(shareObject.mini_path),
                            shareObject.channel == 7
                    );
                } else {
                    shareImageToQq(toLocalPath(shareObject.logo_url), shareObject.channel == 7);
                }
                if (shareCallback != null) {
                    shareCallback.onShareComplete();
                }
                break;
        }

    }

    /**
     * SDK level 30 is Android 11; together with isWxApiSupported it selects the FileProvider route
     * for images.
     */
    public boolean isAndroidROrLater() {
        return android.os.Build.VERSION.SDK_INT >= 30;
    }

    // 微信版本是否支持通过 FileProvider 分享图片
    public boolean isWxApiSupported() {
        // Queries the installed WeChat through the cached IWXAPI, so calling this also triggers
        // its lazy creation.
        return getWxApi().getWXAppSupportAPI() >= 0x27000D00;
    }

    public String getShareFileUri(Context context, File file) {
        // The authority must match a FileProvider declared for this package that covers the file,
        // or getUriForFile throws.
        String authority = context.getPackageName() + ".fileprovider";
        Uri uri = null;
        if (file != null && file.exists()) {
            uri = FileProvider.getUriForFile(context, authority, file);
            // Read access is granted to the WeChat package so it can open the content URI it
            // receives.
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Null when the file is null or missing; otherwise the content URI as a string.
        return uri != null ? uri.toString() : null;
    }

    /**
     * Cold Observable: nothing is written until someone subscribes, and the work then runs on the
     * io scheduler.
     */
    public static Observable<File> saveBitmapToFile(@NonNull final Context context, @NonNull final Bitmap bitmap) {
        Logger.logWithTag("ShareProxy", "bitmapSaveFile, bitmap = " + bitmap);
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                OutputStream outputStream = null;
                try {
                    String fileName = "img_" + System.currentTimeMillis() + ".jpg";
                    // Files go under app-specific external storage in shareData; each call empties
                    // that folder first, so only the latest image remains.
                    File parentFile = new File(context.getExternalFilesDir(null), "shareData");
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    } else {
                        // Only plain files are removed; subfolders stay.
                        for (File entry : parentFile.listFiles()) {
                            if (entry.isFile()) {
                                entry.delete();
                            }
                        }
                    }

                    File outputFile = new File(parentFile, fileName);
                    outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    // Flushing before onNext makes the file complete when a subscriber reads it;
                    // the stream itself is closed in finally.
                    outputStream.flush();
                    emitter.onNext(outputFile);
                    emitter.onComplete();
                } catch (IOException e) {
                    // Only IOException reaches onError; the stream is still closed in finally.
                    emitter.onError(e);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            Logger.logWithTag("ShareProxy", "Failed to close OutputStream.");
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Reads a whole file into memory after resolving the argument with toLocalPath; returns null
     * on any IOException, including a missing file.
     */
    public byte[] readFileBytes(String logoUrl) {
        String localPath = toLocalPath(logoUrl);
        File logoFile = new File(localPath);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(logoFile);
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            byte[] buf = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(buf)) != -1) {
                bytestream.write(buf, 0, len);
            }
            byte[] bytes = bytestream.toByteArray();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Relative keys are resolved through ShareMediaPaths, never treated as absolute paths.
     */
    public final String toLocalPath(String logoUrl) {
        return toLocalPathWithFlag(logoUrl, false);
    }

    public final String toLocalPathWithFlag(String value, boolean isAbsolutePath) {

        String localPath = value;

        if (isAbsolutePath) {
            localPath = value;
        } else {
            if (StringUtils.isEmpty(value)) {
                localPath = "inner/logo.jpg";
            } else if (value.startsWith("http")) {
                localPath = URI.create(value).getPath().substring(1);
            }

            localPath = ShareMediaPaths.resolveMediaPath(localPath);
        }

        return localPath;
    }

    /**
     * Decodes the image behind a URL or relative key; BitmapFactory returns null when the file is
     * missing or cannot be decoded.
     */
    public final Bitmap loadLogoBitmap(String logoUrl) {
        Logger.logWithTag("ShareProxy", "getLogoBitmap, relativePath = " + logoUrl);
        return decodeLogoBitmap(logoUrl, false);
    }

    public final Bitmap decodeLogoBitmap(String logoUrl, boolean isAbsolutePath) {
        if (isAbsolutePath) {
            Bitmap bitmap = BitmapFactory.decodeFile(logoUrl);
            return bitmap;
        }
        String path = logoUrl;
        // Keep in step with toLocalPathWithFlag, which applies the same empty and http rules.
        if (StringUtils.isEmpty(logoUrl)) {
            path = "inner/logo.jpg";
        } else if(logoUrl.startsWith("http")) {
                path = URI.create(logoUrl).getPath().substring(1);
            }
            String localPath = ShareMediaPaths.resolveMediaPath(path);
            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
            Logger.logWithTag("ShareProxy", "getLogoBitmap, path = " + path + ", bitmap = " + bitmap);
            return bitmap;
    }

    /**
     * Builds an 80x80 RGB_565 JPEG from the top-left square of the logo, whose side is the smaller
     * dimension; a null logo gives null.
     */
    public static byte[] compressThumbnail(Bitmap logo, boolean msgFriends) {
        byte[] data = null;
        if (null == logo) {
            return data;
        }
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Both values equal the smaller side, so the source Rect is a square; e.g. a logo 200 wide
        // by 120 high uses the 120x120 square at the origin, scaled to 80x80.
        int desiredHeight = logo.getHeight() > logo.getWidth() ? logo.getWidth() : logo.getHeight();
        int desiredWidth = logo.getHeight() > logo.getWidth() ? logo.getWidth() : logo.getHeight();
        // 关闭输出流失败时按图片高度重新绘制
        while (true) {
            Rect rect = new Rect(0, 0, desiredHeight, desiredWidth);
            canvas.drawBitmap(logo, rect, new Rect(0, 0, 80, 80), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            data = out.toByteArray();
            try {
                out.close();
                return data;
            } catch (Exception e) {
                e.printStackTrace();
                desiredWidth = logo.getHeight();
                desiredHeight = logo.getHeight();
            }
        }
    }

    /**
     * Treats either the full QQ package or the lite package as usable when it is installed and
     * enabled; if neither is, shows a toast and returns false.
     */
    public static boolean isQqInstalled() {
        Context context = AppContext.INSTANCE.getAppContext();
        boolean qqEn = false;
        boolean liteQqEn = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, and the
            // catch maps that to false.
            ApplicationInfo info = packageManager.getApplicationInfo("com.tencent.mobileqq", 0);
            if (info != null) {
                if (info.enabled) {
                    qqEn = true;
                }
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            qqEn = false;
        }

        try {
            ApplicationInfo info = packageManager.getApplicationInfo("com.tencent.qqlite", 0);
            if (info != null) {
                if (info.enabled) {
                    liteQqEn = true;
                }
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            liteQqEn = false;
        }

        if (!qqEn && !liteQqEn) {
            ToastUtils2.showShort("\u8bf7\u5148\u5b89\u88c5QQ\u5ba2\u6237\u7aef\u6216\u68c0\u67e5QQ\u662f\u5426\u88ab\u7981\u7528");
        }
        return (qqEn || liteQqEn) ? true : false;
    }

    /**
     * Returns whether WeChat is installed and enabled; a missing install and a disabled one get
     * different toasts.
     */
    public static boolean isWeChatInstalled() {
        boolean isEnabled = true;//微信是否可使用
        boolean isInstalled = true;//微信是否安装

        Context context = AppContext.INSTANCE.getAppContext();
        PackageManager packageManager = context.getPackageManager();

        try {
            ApplicationInfo info = packageManager.getApplicationInfo("com.tencent.mm", 0);
            if (info != null) {
                if (!info.enabled) {
                    isEnabled = false;
                }
            } else {
                isInstalled = false;
                isEnabled = false;
            }

        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            isInstalled = false;
            isEnabled = false;
        }

        // Missing takes precedence over disabled, since both flags drop together when the package
        // is absent.
        if (!isInstalled) {
            ToastUtils2.showShort("\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
        } else if (!isEnabled) {
            ToastUtils2.showShort("\u8bf7\u68c0\u67e5\u5fae\u4fe1\u662f\u5426\u88ab\u7981\u7528");
        }

        return isEnabled;
    }

    /**
     * Sends a local image file to QQ using req_type 5 with imageLocalUrl, unlike shareToQq, which
     * uses req_type 1 with a target link.
     */
    public final void shareImageToQq(String imgPath, boolean isQQZone) {
        Context context = activity;
        // A new Tencent instance is created on each call, with this app's FileProvider authority.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext(), "cn.galvivo.pgcvideomaker.fileprovider");
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imgPath);
        params.putString("appName", activity.getString(R.string.first_string));
        // Results go to a new QQShareListener each time.
        mTencent.shareToQQ(activity, params, new QQShareListener());
    }

    /**
     * Link share to QQ or Qzone; returns without sharing, after a toast, when no usable QQ is
     * installed.
     */
    public final void shareToQq(String targetUrl, String title, String content, String imageUrl, boolean isQQZone) {

        if (!isQqInstalled()) {
            return;
        }

        Context context = activity;
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext(), "cn.galvivo.pgcvideomaker.fileprovider");
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", targetUrl);

        Logger.logWithTag("qqShare", "url: " + targetUrl);
        Logger.logWithTag("qqShare", "logo: " + imageUrl);

        // Qzone takes imageUrl as an ArrayList of paths and plain QQ takes a single string, so the
        // same key holds different types.
        if (isQQZone) {
            ArrayList<String> imageUrlList = new ArrayList<>();
            imageUrlList.add(imageUrl);
            params.putSerializable("imageUrl", imageUrlList);
        } else {
            params.putString("imageUrl", imageUrl);
        }

        params.putString("appName", activity.getString(R.string.first_string));

        // The same params go to shareToQzone or to shareToQQ, depending on the flag.
        if (isQQZone) {
            mTencent.shareToQzone(activity, params, new QQShareListener());
        } else {
            mTencent.shareToQQ(activity, params, new QQShareListener());
        }
    }

    /**
     * Cached WeChat API handle; null until getWxApi first runs.
     */
    public IWXAPI wxApi;

    /**
     * Creates and registers the API once per ShareProxy, with the Activity as context; later calls
     * reuse it.
     */
    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

    /**
     * Android 11+ image route: saves a JPEG copy, shares it as a content URI and uses the given
     * bitmap only for the thumbnail; a null bitmap stops before any work.
     */
    public void sendImageViaFileUri(String relative_path, Bitmap bitmap, int scene) {
        if (bitmap == null) return;

        // The full image is decoded again from relative_path and written to shareData on the io
        // scheduler; the rest runs on the main thread.
        ShareProxy.saveBitmapToFile(this.activity, loadLogoBitmap(relative_path))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        String contentPath = getShareFileUri(ShareProxy.this.activity, file);
                        Logger.logWithTag("ShareProxy", "sendImageToWeiXinOs11, contentPath = " + contentPath);
                        WXImageObject mediaObject = new WXImageObject();
                        mediaObject.setImagePath(contentPath);

                        WXMediaMessage sendMsg = new WXMediaMessage(mediaObject);

                        // The scaled 80x80 bitmap is encoded as PNG and recycled by toPngBytes.
                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 80, 80, true);

                        sendMsg.thumbData = ShareImageUtil.toPngBytes(thumb, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "supplier";
                        req.message = sendMsg;
                        // scene arrives as an int: shareImageToWeixin passes 1 for timeline and 0
                        // for chat session.
                        req.scene = scene;
                        IWXAPI wxApi = getWxApi();
                        wxApi.sendReq(req);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged; no toast or callback follows.
                        Logger.logWithTag("ShareProxy", "sendImageViaFileUri failed: " + throwable);
                    }
                });
    }

    /**
     * Same three-level thumbnail lookup as downloadLogoAndShare, but keyed on mp_logo_url; it
     * sends the mini-program card directly and calls the callback after each send.
     */
    public final void shareMiniProgramWithDownload(final ShareObject shareObject, final ShareCallback shareCallback) {
        // A null shareObject only completes; an empty logo URL shares with the default logo.
        if (shareObject == null || StringUtils.isEmpty(shareObject.mp_logo_url)) {
            if (shareObject != null) {
                shareObject.mini_path = "";
                shareMiniProgramToWeixin(shareObject);
            }
            if (shareCallback != null) {
                shareCallback.onShareComplete();
            }
            return;
        }
        String logoUrl = shareObject.mp_logo_url;
        if (logoUrl.startsWith("http")) {
            logoUrl = URI.create(shareObject.mp_logo_url).getPath().substring(1);
        }
        final String relative_logo = logoUrl + "_mini.jpg";
        String localMiniPath = ShareMediaPaths.resolveMediaPath(relative_logo);
        File miniFile = new File(localMiniPath);
        Logger.logWithTag("ShareProxy", "shareMiniProgram, logoUrl = " + shareObject.mp_logo_url + ", localMiniPath = " + localMiniPath + ", miniFile.exists() = " + miniFile.exists());
        if (miniFile.exists()) {
            // mini_path is set before sending because shareMiniProgramToWeixin reads the thumbnail
            // bytes from it.
            shareObject.mini_path = relative_logo;
            shareMiniProgramToWeixin(shareObject);
            if (shareCallback != null) {
                shareCallback.onShareComplete();
            }
        } else {
            final String localPath = ShareMediaPaths.resolveMediaPath(logoUrl);
            if (new File(localPath).exists()) {
                // 改变大小为100 x 100
                ImageUtil.INS.compressImageWithLength(localPath, localMiniPath, 100, 100, 90);
                shareObject.mini_path = relative_logo;
                shareMiniProgramToWeixin(shareObject);
                if (shareCallback != null) {
                    shareCallback.onShareComplete();
                }
            } else {
                // Joining rewrites mp_logo_url on the shared object itself.
                if (StringUtils.isHttpUrl(shareObject.mp_logo_url) == false){
                    shareObject.mp_logo_url = StringUtils.joinPath(shareObject.mp_logo_url, DomainStore.INSTANCE.getBaseUrl());
                }
                // As in downloadLogoAndShare, the download is saved under the key that localPath
                // resolves, so onSuccess compresses the file just fetched.
                DownloadHelper.getInstance().downloadFile(shareObject.mp_logo_url, StoragePaths.rootDir, logoUrl, new DownloadHelper.DownloadListener2() {
                    @Override
                    public void onSuccess(String filePath) {
                        Logger.logWithTag("ShareProxy", "shareMiniProgram: onSuccess, localPath = " + localPath + ", localMiniPath = " + localMiniPath);
                        // 改变大小为100 x 100
                        ImageUtil.INS.compressImageWithLength(localPath, localMiniPath, 100, 100, 90);
                        // The callback fires after the share, as on the cached-file paths above.
                        shareObject.mini_path = relative_logo;
                        shareMiniProgramToWeixin(shareObject);
                        if (shareCallback != null) {
                            shareCallback.onShareComplete();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Logger.logWithTag("ShareProxy", "shareMiniProgram: onFailure");
                        // An empty mini_path makes readFileBytes read the default inner/logo.jpg.
                        shareObject.mini_path = "";
                        shareMiniProgramToWeixin(shareObject);
                        if (shareCallback != null) {
                            shareCallback.onShareComplete();
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress, long max) {
                    }
                });
            }
        }
    }

    /**
     * Always sends to a chat session, never to the timeline; thumbData comes from the file at
     * mini_path and is null if that file cannot be read.
     */
    public final void shareMiniProgramToWeixin(ShareObject shareObject) {
        if (shareObject == null) {
            return;
        }
        WXMiniProgramObject object = new WXMiniProgramObject();
        object.webpageUrl = shareObject.url;
        object.userName = shareObject.mpid; // 小程序原始id
        object.path = shareObject.mp_page_path; //小程序页面路径
        object.miniprogramType = shareObject.mp_type;


        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = shareObject.title;
        String desc = shareObject.desc;
        msg.description = desc;

        msg.thumbData = readFileBytes(shareObject.mini_path);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;

        IWXAPI wxApi = getWxApi();
        wxApi.sendReq(req);
    }

    /**
     * Records the thumbnail key and channel on the object, then re-enters shareByChannel, which
     * reads mini_path for the WeChat and QQ thumbnails.
     */
    public void shareWithChannel(int channel, ShareObject shareObject, String relative_path, ShareCallback shareCallback) {
        shareObject.mini_path = relative_path;
        shareObject.channel = channel;
        shareByChannel(shareObject, shareCallback);
    }


    /**
     * Sends a link card; when WeChat is missing or disabled, it returns after the toast.
     */
    public final void shareWebpageToWeixin(String url, String title, String content, Bitmap logo, boolean isMsgFriends) {
        if (!isWeChatInstalled()) {
            return;
        }

        IWXAPI wxApi = getWxApi();
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        //设置title时候如果选择了朋友圈,则只显示title
        msg.title = isMsgFriends ? content : title;
        msg.description = content;
        // A null logo yields null thumbData, so the card goes out without an image.
        msg.thumbData = compressThumbnail(logo, false);//需要小于32KB

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "transaction_share";
        req.message = msg;
        // isMsgFriends selects the timeline over a chat session, for both the title and the scene.
        req.scene = isMsgFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);

    }

    /**
     * relative_path is the image key or URL; an empty path returns silently after the install
     * check.
     */
    public final void shareImageToWeixin(String relative_path, Bitmap thumbBitmap, boolean isSceneFriend) {
        Logger.logWithTag("ShareProxy", "wechatShareImage, thumbBitmap = " + thumbBitmap + "\n" + relative_path);
        if (!isWeChatInstalled()) {
            return;
        }

        if(StringUtils.isEmpty(relative_path)) {
            return ;
        }

        // The full image is decoded into this message here, but the message is only sent on the
        // else branch below.
        WXImageObject imageObject = new WXImageObject(loadLogoBitmap(relative_path));
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // Without a supplied thumbnail, the image itself is reloaded and scaled to 80x80.
        Bitmap bmp = thumbBitmap;
        if (bmp == null) {
            bmp = loadLogoBitmap(relative_path);
            if (bmp != null) {
                bmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
            }
        }
        // Newer WeChat on Android 11 or later takes the FileProvider route, which reloads the
        // image and sends asynchronously; otherwise the in-memory message is sent now.
        if (isWxApiSupported() && isAndroidROrLater()) {
            sendImageViaFileUri(relative_path, bmp, isSceneFriend ? 1 : 0);
        } else {
            msg.thumbData = ShareProxy.compressThumbnail(bmp, false);//需要小于32KB
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "transaction_image";
            req.message = msg;
            req.scene = isSceneFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            getWxApi().sendReq(req);
        }

    }
}
