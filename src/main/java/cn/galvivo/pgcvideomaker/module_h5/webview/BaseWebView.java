/*
 * Wraps a bridge-enabled web view with shared settings and a chrome client. The client logs
 * console output, passes load progress and page titles to abstract hooks, and answers the page's
 * file inputs. Both constructors run initSettings and then registerJsHandlers, so subclass
 * overrides run before the subclass constructor body. A file request first asks for storage
 * permission and stores the page's callback in photoCallback. It then either asks for camera
 * permission and launches a capture intent that records its target file in currentPhotoInfo, or
 * launches a video or image picker. Intents start from the top activity, and the stored callback
 * and photo info are read back through the getters.
 */
package cn.galvivo.pgcvideomaker.module_h5.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.utils.ActivityManagerUtils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.AppContext;

import x1.StringUtils;

import app.util.KeyValueStore;
import app.util.Logger;
import util.ToastUtils2;

/**
 * WebView抽象封装类
 *
 */

public abstract class BaseWebView extends BridgeWebView {

    /**
     * Created and attached in initSettings. It is kept in a field so subclasses can reach the same
     * instance.
     */
    public WebChromeClient chromeClient;

    /**
     * Set by createCaptureIntent to the file the camera is told to write into. It is null before
     * the first capture and after clearCurrentPhotoInfo.
     */
    public CapturePhotoInfo currentPhotoInfo;

    /**
     * The page's pending file-chooser callback. It is stored once storage permission is granted,
     * so it can still be answered after the launched activity returns.
     */
    public ValueCallback<Uri[]> photoCallback;

    public BaseWebView(Context context, AttributeSet attrs) {
        // These calls run inside construction, before a subclass's field initializers and
        // constructor body. Overrides of initSettings and registerJsHandlers must not depend on
        // subclass state.
        super(context, attrs);
        initSettings();
        registerJsHandlers();
    }

    public WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                // A new ARGB_8888 bitmap starts with every pixel zero, so the poster shown before
                // a video plays is a single transparent pixel.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.logWithTag("WebChromeClient", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                // Returning true marks the message as handled once it has been logged with its
                // line number and source.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The subclass hook runs before the default handling. The same order is used for
                // titles below.
                onLoadProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                onTitleReceived(title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             final FileChooserParams fileChooserParams) {
                // Storage permission is requested with the application context. Returning true at
                // the end tells the web view that the app will deliver the result, so each branch
                // below either launches an intent or answers the page with null.
                PermissionHelper.INSTANCE.request(AppContext.INSTANCE.getAppContext(), new ArrayList<PermissionBean>(){{
                    add(new PermissionBean("STORAGE", AppContext.INSTANCE.getAppContext().getString(StringUtils.storage_permission_title), AppContext.INSTANCE.getAppContext().getString(StringUtils.storage_permission_desc)));
                }}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions) {
                        // The callback is stored before any branch runs. A later camera denial
                        // answers it with null but leaves it in photoCallback.
                        applyPhotoCallback(BaseWebView.this, filePathCallback);
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);

                        String type = "image/*";  //默认启动图片选择器
                        String[] tempArray = fileChooserParams.getAcceptTypes();
                        if (tempArray != null && tempArray.length != 0) {
                            type = tempArray[0];
                            Logger.logWithTag("BaseWebView", type);
                        }
                        // When the page asks for capture, this path takes priority over the accept
                        // type.
                        if (fileChooserParams.isCaptureEnabled()) {
                            List<PermissionBean> cameraPermissions = new ArrayList<>();
                            cameraPermissions.add(new PermissionBean("CAMERA", AppContext.INSTANCE.getAppContext().getString(StringUtils.camera_permission_title), AppContext.INSTANCE.getAppContext().getString(StringUtils.camera_permission_desc)));
                            Reference<Activity> topActivity = ActivityManagerUtils.INS.getTopActivity();
                            if (topActivity != null && topActivity.get() != null) {
                                Activity activity = topActivity.get();
                                // A finishing or destroyed activity can't show the permission
                                // prompt, so the page is answered with null at once.
                                if (activity.isFinishing() || activity.isDestroyed()) {
                                    filePathCallback.onReceiveValue(null);
                                    return;
                                }
                                PermissionHelper.INSTANCE.request(activity, cameraPermissions, new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onGranted(@NonNull List<String> permissions) {
                                        // Building the intent also creates the output file and
                                        // records it in currentPhotoInfo before the camera starts.
                                        Intent captureIntent = newCaptureIntent(BaseWebView.this);
                                        launchIntent(BaseWebView.this, captureIntent);
                                    }

                                    @Override
                                    public void onDenied(@NonNull List<String> permissions, @NonNull List<String> permanentlyDeniedPermissions) {
                                        filePathCallback.onReceiveValue(null);
                                        ToastUtils2.showDelayed("\u8bf7\u5148\u6388\u6743\u76f8\u673a\u6743\u9650");
                                    }
                                });
                            } else {
                                filePathCallback.onReceiveValue(null);
                            }
                        } else if ("video/*".equals(type)) {  //启动视频选择器
                            pickIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                            launchIntent(BaseWebView.this, pickIntent);
                        } else if ("image/*".equals(type)) {  //启动图片选择器
                            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            launchIntent(BaseWebView.this, pickIntent);
                        } else {
                            // Any other type, such as "application/pdf", ends the request with
                            // null.
                            filePathCallback.onReceiveValue(null);
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, @NonNull List<String> permanentlyDeniedPermissions) {
                        filePathCallback.onReceiveValue(null);
                        ToastUtils2.showShort("\u8bf7\u5148\u6388\u6743\u8bfb\u5199\u6743\u9650");
                    }
                });

                return true;
            }

        };
    }

    /**
     * 注册给js调用的方法
     */
    public void registerJsHandlers() { }

    /**
     * WebView内部相关设置
     */
    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        // A wide viewport together with overview mode lets pages lay out at their declared
        // viewport width and open zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Pinch zoom is enabled, while the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setBlockNetworkImage(false);
        settings.setMixedContentMode(0);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            settings.setLoadsImagesAutomatically(false);
        }
        // The client is created after the settings are applied, and it routes its callbacks to
        // this instance's hooks.
        chromeClient = createChromeClient();
        this.setWebChromeClient(chromeClient);
    }

    /**
     * Called for every progress change the chrome client reports, with values from 0 to 100.
     */
    public abstract void onLoadProgress(int newProgress);

    public abstract void onTitleReceived(String title);

    /**
     * These static wrappers take the view explicitly; the chooser callbacks pass BaseWebView.this
     * to reach the instance methods.
     */
    public static void applyPhotoCallback(BaseWebView baseWebView,
                                          ValueCallback<Uri[]> filePathCallback) {
        baseWebView.setPhotoCallBack(filePathCallback);
    }

    public static Intent newCaptureIntent(BaseWebView baseWebView) {
        return baseWebView.createCaptureIntent();
    }

    public static void launchIntent(BaseWebView baseWebView, Intent intent) {
        baseWebView.startInTopActivity(intent);
    }

    private void setPhotoCallBack(ValueCallback<Uri[]> filePathCallback) {
        photoCallback = filePathCallback;
    }

    public CapturePhotoInfo getCurrentPhotoInfo() {
        return currentPhotoInfo;
    }

    public ValueCallback<Uri[]> getPhotoCallBack() {
        return photoCallback;
    }

    public void clearCurrentPhotoInfo() {
        currentPhotoInfo = null;
    }

    /**
     * Returns an ACTION_IMAGE_CAPTURE intent. When the target file can be created, the intent
     * carries that file's content URI as its output, and currentPhotoInfo is replaced.
     */
    public final Intent createCaptureIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            // An IOException leaves photoFile null. The intent is then returned without
            // EXTRA_OUTPUT, and currentPhotoInfo is left as it was.
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File

        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            Uri uri = null;
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(getContext(),
                    "cn.galvivo.pgcvideomaker.fileprovider",
                    photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            currentPhotoInfo = new CapturePhotoInfo();
            currentPhotoInfo.path = photoFile.getAbsolutePath();
            // Takes the text after the last separator, so a path ending in "/Pictures/d1_x.jpg"
            // gives "d1_x.jpg".
            currentPhotoInfo.name = currentPhotoInfo.path.substring(
                    currentPhotoInfo.path.lastIndexOf(File.separator) + 1);
            currentPhotoInfo.uri = uri;
        }
        return cameraIntent;
    }

    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is the stored device id, an underscore and the time to the second. Two calls
        // within the same second produce the same name; createNewFile then returns false and the
        // existing file is reused.
        String imageFileName = KeyValueStore.INSTANCE.getString("device_id") + "_" + timeStamp;
        // Uses the app-specific external pictures directory and creates it when it is missing.
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists())
            storageDir.mkdirs();

        File image = new File(storageDir + File.separator + imageFileName + ".jpg");
        // Creates an empty file so the camera has a target. The boolean result is ignored.
        image.createNewFile();
        return image;
    }

    public final void startInTopActivity(Intent intent) {
        Reference<Activity> topActivity =
            ActivityManagerUtils.INS.getTopActivity();
        // Does nothing when there is no live top activity. Otherwise the intent starts for a
        // result with request code 4345, which the receiving activity uses to recognize the
        // result.
        if (topActivity != null && topActivity.get() != null) {
            Activity activity = topActivity.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.startActivityForResult(intent, 4345);
            }
        }
    }

    /**
     * Describes the capture target: uri is what the camera app was given, and path and name point
     * to the same file on disk.
     */
    public static class CapturePhotoInfo {
        public String name;
        public String path;
        public Uri uri;
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Follows the same order as the two-argument constructor: settings first, then handler
        // registration.
        super(context, attrs, defStyleAttr);
        initSettings();
        registerJsHandlers();
    }
}
