/*
 * Gives script access to the host screen and device: page info, status-bar look, the back-gesture
 * switch, notification permission, location, the clipboard, and saving images or videos. Most
 * calls act on the activity chosen by currentActivity. Replies go back as HippyMaps through
 * promises, most of them guarded against a null promise. Location is split in two:
 * getLocation(Promise) parks the promise in locationPromise and asks the host to request location,
 * and the listener registered by getLocation(boolean, boolean) later settles that stored promise
 * and records a status code in KeyValueStore.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.module;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import app.download.DownloadHelper;
import app.evvivo.EvvivoNativeBridge;
import app.util.KeyValueStore;
import app.util.Logger;

import cn.galvivo.location.Location;
import cn.galvivo.location.LocationClient;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonActivity;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.LocationPermissionHelper;
import cn.galvivo.utilcode.util.ActivityTracker;
import com.blankj.utilcode.util.BarUtils;
import cn.galvivo.utils.ActivityManagerUtils;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import app.AppContext;

@HippyNativeModule(name = "NativeModule")
public class NativeModule extends HippyNativeModuleBase {

    /**
     * Supplies the activity or fragment this module serves and the location request entry point;
     * only getLocation(Promise) checks it for null, so it must be set at construction.
     */
    public LocationPermissionHelper host ;

    public NativeModule(HippyEngineContext context, LocationPermissionHelper activity) {
        super(context);
        this.host = activity;
    }

    /**
     * Tries the host's own activity, then the activity of the host's fragment, then the top entry
     * from ActivityManagerUtils unwrapped from its reference; the result can be null when none is
     * found.
     */
    public final Activity currentActivity() {
        if (host.getActivity() != null) {
            return host.getActivity();
        } else if (host.getFragment() != null) {
            return host.getFragment().getActivity();
        } else {
            return ActivityManagerUtils.INS.getTopActivity() != null ? ActivityManagerUtils.INS.getTopActivity().get() : null;
        }
    }

    /**
     * Reports false when there is no activity, otherwise the inverse of the BarUtils visibility
     * check.
     */
    public final boolean isStatusBarHidden() {
        Activity activity = currentActivity();
        if (activity == null) return false;
        return !BarUtils.isStatusBarVisible(activity);
    }

    /**
     * Encodes the style as 1 when the bar is not in light mode, and as 0 when it is or there is no
     * activity; setStatusBarStyle uses the same mapping, so a value set and then read back
     * matches.
     */
    public final int getStatusBarStyle2() {
        Activity activity = currentActivity();
        if (activity == null) return 0;
        return !BarUtils.isStatusBarLightMode(activity) ? 1 : 0;
    }

    @HippyMethod(name = "getInfo")
    public void getInfo(final Promise promise) {
        // The host info is built even when currentActivity is null; the bridge receives that null
        // as it is.
        HippyMap result = EvvivoNativeBridge.INSTANCE.buildHostInfo(currentActivity());
        if (promise != null) {
            promise.resolve(result);
        }
    }

    @HippyMethod(name = "openNativePage")
    public void openNativePage(HippyMap param) {
        Logger.logWithTag("NativeModule", "openNativePage");
        if (param == null) {
            return;
        }
        // The bridge gets this engine's context first so it is in place when openNativePage runs;
        // a null param returns before either call.
        EvvivoNativeBridge.INSTANCE.setEngineContext(mContext);
        EvvivoNativeBridge.INSTANCE.openNativePage(param.toJSONObject());
    }

    @HippyMethod(name = "setStatusBarStyle")
    public void setStatusBarStyle(int style) {
        Logger.logWithTag("NativeModule", "setStatusBarStyle " + style + " " + host.getActivity() + " " + host.getFragment());
        // Style 0 turns light mode on and any other value turns it off; e.g. 1 clears light mode,
        // which getStatusBarStyle then reports as 1.
        BarUtils.setStatusBarLightMode(currentActivity(), style == 0);
    }

    @HippyMethod(name = "getStatusBarStyle")
    public void getStatusBarStyle(int style, final Promise promise) {
        Activity activity = currentActivity();
        HippyMap evvivoData = new HippyMap();
        // Resolves as a map with one style key of 0 or 1, using getStatusBarStyle2's mapping.
        evvivoData.pushInt("style", getStatusBarStyle2());
        if (promise != null) {
            promise.resolve(evvivoData);
        }
    }

    @HippyMethod(name = "setStatusBarHidden")
    public void setStatusBarHidden(boolean hidden) {
        Activity activity = currentActivity();
        if (activity == null) return;
        Window window = activity.getWindow();
        // Hiding sets FLAG_FULLSCREEN on the window and showing clears it; with no activity the
        // call does nothing.
        if (hidden) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @HippyMethod(name = "getStatusBarHidden")
    public void getStatusBarHidden(int style, final Promise promise) {
        HippyMap evvivoData = new HippyMap();
        // The hidden key comes from the BarUtils visibility check, not from the fullscreen flag
        // that setStatusBarHidden writes.
        evvivoData.pushBoolean("hidden", isStatusBarHidden());
        if (promise != null) {
            promise.resolve(evvivoData);
        }
    }

    @HippyMethod(name = "getGestureBackEnable")
    public void getGestureBackEnable(final Promise promise) {
        HippyMap evvivoData = new HippyMap();
        Activity activity = currentActivity();
        // The key "enable" is only present for a live EvvivoCommonActivity; otherwise the map
        // resolves empty.
        if (ActivityTracker.isActivityAlive(activity) &&
                activity instanceof EvvivoCommonActivity) {
            // Reads the activity's public mGestureEnable field directly, the same field
            // setGestureBackEnable writes.
            boolean mGestureEnable = ((EvvivoCommonActivity) activity).mGestureEnable;
            evvivoData.pushBoolean("enable", mGestureEnable);
        }
        if (promise != null) {
            promise.resolve(evvivoData);
        }
    }

    @HippyMethod(name = "setGestureBackEnable")
    public void setGestureBackEnable(boolean enable) {
        HippyMap evvivoData = new HippyMap();
        Activity activity = currentActivity();
        // Changes are dropped when the current activity is not a live EvvivoCommonActivity.
        if (ActivityTracker.isActivityAlive(activity) &&
                activity instanceof EvvivoCommonActivity) {
            ((EvvivoCommonActivity) activity).mGestureEnable = enable;
        }
    }

    @HippyMethod(name = "getNotification")
    public void getNotification(final Promise promise) {
        Logger.logWithTag("NativeModule", "getNotification");
        // Uses the application context, so it answers even with no activity; authorized mirrors
        // whether notifications are enabled for the app.
        boolean enable = NotificationManagerCompat.from(AppContext.INSTANCE.getAppContext()).areNotificationsEnabled();
        HippyMap evvivoData = new HippyMap();
        evvivoData.pushBoolean("authorized", enable);
        if (promise != null) {
            promise.resolve(evvivoData);
        }
    }

    @HippyMethod(name = "hasLocationConfused")
    public void hasLocationConfused(final Promise promise) {
        HippyMap evvivoData = new HippyMap();
        // Reads the is_confused_location flag from the shared store, where script can also set it
        // through KeyValueModule.encodeBool.
        boolean confused = KeyValueStore.INSTANCE.getBool("is_confused_location");
        evvivoData.pushBoolean("location_confused", confused);
        if (promise != null) {
            promise.resolve(evvivoData);
        }
    }

    /**
     * Holds one pending location promise: a second getLocation before the first settles replaces
     * it, so only the latest caller gets resolved or rejected.
     */
    public Promise locationPromise;

    @HippyMethod(name = "getLocation")
    public void getLocation(final Promise promise) {
        // The promise is stored before the host is asked, so a listener callback that fires during
        // requestLocation already finds it.
        locationPromise = promise;
        Logger.logWithTag("NativeModule", "getLocation");
        HippyMap evvivoMap = new HippyMap();
        if (host != null) {
            host.requestLocation();
        }
    }

    /**
     * Both flags go straight to the bridge's location request; the reply map is shared by the two
     * callbacks below, and the promise they settle is whichever one locationPromise holds when
     * they run.
     */
    public void getLocation(boolean enableAmap, boolean enableNetwork) {
        Logger.logWithTag("NativeModule", "getLocation "+enableAmap);
        HippyMap evvivoMap = new HippyMap();
        EvvivoNativeBridge.INSTANCE.requestLocation(enableAmap, enableNetwork, new LocationClient.LocationListener() {
            @Override
            public void onLocationFailure(Location l, String errInfo, int type) {
                Logger.logWithTag("NativeModule", "locationFailure, err = " + errInfo + ", errCode = " + type);
                // Failure rejects with an empty message and the failure type as code, then stores
                // that type under location_status.
                evvivoMap.pushString("message", "");
                evvivoMap.pushInt("code", type);
                if (locationPromise != null) {
                    locationPromise.reject(evvivoMap);
                }
                KeyValueStore.INSTANCE.put("location_status", type);
            }

            @Override
            public void onLocationSuccess(Location reallyLocation) {
                Logger.logWithTag("NativeModule", "locationSuccess, location = " + reallyLocation);
                // A null location neither settles the promise nor updates the status, so the
                // caller's promise stays pending.
                if (reallyLocation != null) {
                    evvivoMap.pushDouble("lng", reallyLocation.lng);
                    evvivoMap.pushDouble("lat", reallyLocation.lat);
                    evvivoMap.pushString("country", reallyLocation.country);
                    evvivoMap.pushString("province", reallyLocation.province);
                    evvivoMap.pushString("city", reallyLocation.city);
                    evvivoMap.pushString("district", reallyLocation.district);
                    evvivoMap.pushString("town", reallyLocation.town);
                    // The sdk key is always the fixed string amap, whatever enableAmap was.
                    evvivoMap.pushString("sdk", "amap");
                    if (locationPromise != null) {
                        locationPromise.resolve(evvivoMap);
                    }
                    // Status 4 records a success, the same value getLocationStatus reports for a
                    // granted permission.
                    KeyValueStore.INSTANCE.put("location_status", 4);
                }
            }
        });
    }
    @HippyMethod(name = "getLocationStatus")
    public void getLocationStatus(final Promise promise) {
        HippyMap evvivoData = new HippyMap();
        int status = KeyValueStore.INSTANCE.getInt("location_status");
        // 动态权限提示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Granted fine-location permission reports 4 and denied reports 2, following the same
            // codes the location listener stores; below Android M the reply is always 4.
            int permission = AppContext.INSTANCE.getAppContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                status = 4; // 已授权，但不确定成功
            } else if (permission == PackageManager.PERMISSION_DENIED) {
                status = 2; // 拒绝授权
            }
        } else {
            status = 4; // 低版本视为已授权
        }
        Logger.logWithTag("NativeModule", "getLocationStatus, status = " + status);
        evvivoData.pushInt("status", status);
        if (promise != null) {
            promise.resolve(evvivoData);
        }
    }

    @HippyMethod(name = "getPasteboard")
    public void getPasteboard(final Promise promise) {
        HippyMap evvivoData = new HippyMap();
        Window w = null;
        // The window comes only from the host's activity or fragment, not from the top-activity
        // fallback of currentActivity; without one the reply is an empty string.
        if (host.getActivity() != null) {
            w = host.getActivity().getWindow();
        } else if (host.getFragment() != null) {
            w = host.getFragment().getActivity().getWindow();
        }
        if (w == null && promise != null) {
            evvivoData.pushString("string", "");
            promise.resolve(evvivoData);
            return;
        }
        // The clipboard is read inside a post to the decor view, so it runs later from that view's
        // message queue and the promise resolves from there, not from this call.
        w.getDecorView().post(new Runnable() {
            @Override
            public void run() {
                String content = "";
                ClipboardManager cm = (ClipboardManager) AppContext.INSTANCE.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the first item's text is returned, and only when the clip is described as
                // plain text; any other shape, or an exception while reading, leaves the empty
                // string.
                if (cm != null && cm.hasPrimaryClip()) {
                    try {
                        ClipDescription primaryClipMetadata = cm.getPrimaryClipDescription();
                        if (primaryClipMetadata != null
                                && primaryClipMetadata.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                            ClipData primaryClip = cm.getPrimaryClip();
                            if (primaryClip != null) {
                                int count = primaryClip.getItemCount();
                                if (count > 0) {
                                    ClipData.Item item = primaryClip.getItemAt(0);
                                    if (item != null) {
                                        CharSequence c = item.getText();
                                        if (c != null) {
                                            content = c.toString();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                evvivoData.pushString("string", content);
                promise.resolve(evvivoData);
            }
        });
    }

    @HippyMethod(name = "setPasteboard")
    public void setPasteboard(String stringValue) {
        final ClipboardManager clipboardManager = (ClipboardManager) AppContext.INSTANCE.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is empty and the text is stored as plain text, the MIME type
        // getPasteboard looks for.
        ClipData data = ClipData.newPlainText("", stringValue);
        clipboardManager.setPrimaryClip(data);
    }

    @HippyMethod(name = "saveImage")
    public void saveImage(HippyMap param, final Promise promise) {
        // The type value is only logged; the content value is the URI handed to the bridge.
        String fileType = param.getString("type");
        String uri = param.getString("content");
        Logger.logWithTag("NativeModule", "saveImage fileType: " + fileType + ", uri: " + uri);
        // Start and progress callbacks are ignored; failure rejects with ret false and the error
        // text, and success resolves with ret true without returning the saved file path.
        EvvivoNativeBridge.INSTANCE.requestStoragePermission(currentActivity(), uri, new DownloadHelper.DownloadListener2() {

            @Override
            public void onStart() { }

            @Override
            public void onProgress(long total, long progress) { }

            @Override
            public void onFailure(String error) {
                HippyMap map = new HippyMap();
                map.pushBoolean("ret", false);
                map.pushString("message", error);
                if (promise != null) {
                    promise.reject(map);
                }
            }

            @Override
            public void onSuccess(String localFileAbsPath) {
                HippyMap map = new HippyMap();
                map.pushBoolean("ret", true);
                if (promise != null) {
                    promise.resolve(map);
                }
            }
        });
    }

    @HippyMethod(name = "saveVideo")
    public void saveVideo(HippyMap param, final Promise promise) {
        String fileType = param.getString("type");
        String uri = param.getString("content");
        Logger.logWithTag("NativeModule", "saveVideo fileType: " + fileType + ", uri: " + uri);
        // Same reply shape as saveImage, but the request goes through the bridge's
        // requestStorageAccess instead of requestStoragePermission.
        EvvivoNativeBridge.INSTANCE.requestStorageAccess(currentActivity(), uri, new DownloadHelper.DownloadListener2() {

            @Override
            public void onStart() { }

            @Override
            public void onProgress(long total, long progress) { }

            @Override
            public void onFailure(String error) {
                HippyMap map = new HippyMap();
                map.pushBoolean("ret", false);
                map.pushString("message", error);
                if (promise != null) {
                    promise.reject(map);
                }
            }

            @Override
            public void onSuccess(String localFileAbsPath) {
                HippyMap map = new HippyMap();
                map.pushBoolean("ret", true);
                if (promise != null) {
                    promise.resolve(map);
                }
            }
        });
    }

}
