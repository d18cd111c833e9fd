/*
 * Hosts a single Hippy JS page whose component name and code cache tag both come from pageName,
 * loading index.android.js from the Evvivo storage directory with jsParams as its launch props.
 * The static create method fills those fields from a JSON descriptor and registers named pages on
 * EvvivoManager's page stack, and onDestroy pops that stack. Event-bus subscribers run on the main
 * thread and hand JSON payloads to NotificationModule. JsonHolder messages instead open or share a
 * WeChat mini program. The location flow runs through checkLocationPermission,
 * onRequestPermissionsResult and onActivityResult, which share loadComplete, canRequestPermission
 * and returnedFromPermissionTips, and ends in NativeModule.getLocation.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.galvivo.basics.bean.SelectPhotosCompleteEvent;
import cn.galvivo.evvivo_component.base.BaseEvvivoFragment;
import cn.galvivo.evvivo_component.manger.EvvivoManager;
import cn.galvivo.pgcvideomaker.module_evvivo.module.NotificationModule;
import cn.galvivo.pgcvideomaker.module_share.CommonShareEvent;
import cn.galvivo.pgcvideomaker.module_share.bean.WxMiniProgramBean;
import com.blankj.utilcode.util.ConvertUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.adapter.thirdparty.HippyThirdPartyAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.common.HippyMap;

import evvivo.CommonApiProvider;
import evvivo.CommonThirdPartyAdapter;
import evvivo.EvvivoDrawables;

import app.json.JsonHolder;
import app.json.JsonResponse;

import org.greenrobot.eventbus.Subscribe;

import app.util.AppInfo;
import app.util.StringUtils;
import com.blankj.utilcode.util.FileIOUtils;
import app.util.JsonUtils;
import app.util.KeyValueStore;
import app.util.Logger;
import app.util.StoragePaths;

import app.AppContext;

import event.MessageEvent;
import events.JsNotifyEvent;
import login.LoginCanceledEvent;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one Evvivo page, named by pageName, and forwards bus events to its JS through
 * NotificationModule. It also drives the location permission flow that LocationPermissionHelper
 * starts.
 */
public class EvvivoCommonFragment extends BaseEvvivoFragment {

    /**
     * Set by create before the engine is built. createLoadParams uses it as both component name
     * and code cache tag, and getSavedParams and getLaunchParams write it back under "name".
     */
    public String pageName;
    public static String TAG = "EvvivoCommonFragment";

    /**
     * Inverted on every onPause rather than set, so its value depends on how many pauses have
     * happened so far. checkLocationPermission reads it only below API 28.
     */
    public boolean canRequestPermission = true;

    /**
     * Set in onLoadComplete. Until then checkLocationPermission returns at once and does nothing.
     */
    public boolean loadComplete = false;

    /**
     * Set when the tips screen started with request code 100 returns. The next
     * checkLocationPermission call that finds the permission missing consumes it and reports
     * failure instead of prompting.
     */
    public boolean returnedFromPermissionTips = false;

    /**
     * Filled in create from the descriptor's "param" string and passed to JS as load params. It is
     * serialized back by getSavedParams and getLaunchParams.
     */
    public HippyMap jsParams = new HippyMap();

    /**
     * Request code for the system location prompt, matched again in onRequestPermissionsResult.
     */
    public int locationRequestCode = 1001;

    @NonNull
    @Override
    public HippyAPIProvider createApiProvider() {
        // The helper keeps this fragment so that its dialog and tips-screen paths can call back
        // into checkLocationPermission.
        LocationPermissionHelper mHelper = new LocationPermissionHelper(this);
        return new CommonApiProvider(mHelper);
    }

    @NonNull
    @Override
    public HippyEngine.ModuleLoadParams createLoadParams() {
        HippyEngine.ModuleLoadParams params = new HippyEngine.ModuleLoadParams();
        params.context = getActivity();
        params.componentName = pageName;
        params.codeCacheTag = pageName;
        params.jsFilePath = StoragePaths.evvivoDir + "index.android.js";
        params.jsParams = jsParams;
        return params;
    }

    @NonNull
    @Override
    public HippyThirdPartyAdapter createThirdPartyAdapter() {
        return new CommonThirdPartyAdapter(getContext());
    }

    /**
     * Expects {"name": ..., "param": "<json string>"}, where "param" is itself a JSON string that
     * is parsed a second time. For example {"name":"home","param":"{\"id\":1}"} gives pageName
     * "home" and jsParams {id:1}. A JSONException is printed and the fragment is still returned,
     * possibly with a null pageName. Null params give a fragment that is never registered.
     */
    public static EvvivoCommonFragment create(JSONObject params) {
        EvvivoCommonFragment commonFragment = new EvvivoCommonFragment();
        if (params != null) {
            try {
                commonFragment.pageName = params.getString("name");
                if (params.has("param")) {
                    String json = params.getString("param");
                    JSONObject jsonObject = new JSONObject(json);
                    commonFragment.jsParams.pushJSONObject(jsonObject);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Only named pages are pushed onto EvvivoManager's page stack. onDestroy still pops one
            // entry for an unnamed page.
            if (!TextUtils.isEmpty(commonFragment.pageName)) {
                commonFragment.setPageName(commonFragment.pageName);
                EvvivoManager.INSTANCE.addTopPage(new EvvivoManager.EvvivoPage(commonFragment.pageName));
            }
        }
        return commonFragment;
    }

    @Override
    public void onLoadSuccess() {
    }

    @Override
    public void onLoadError(HippyEngine.ModuleLoadStatus statusCode, String msg) {
    }

    @Override
    public void onLoadComplete() {
        loadComplete = true;
    }

    @Override
    public void onJsException(HippyJsException e) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code LocationPermissionHelper uses to start PermissionTipsActivity.
        // Coming back from it clears the in-progress request flag in AppContext.
        if (requestCode == 100) {
            returnedFromPermissionTips = true;
            AppContext.INSTANCE.setRequestingPermission(false);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        canRequestPermission = !canRequestPermission;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each of these subscribers unwraps one JSONObject and forwards it unchanged. A null event or
     * a null payload is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotosCompleteEvent event) {
        if (event != null) {
            JSONObject msg = event.photos;
            if (msg != null) {
                notifyJs(msg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            JSONObject msg = event.data;
            if (msg != null) {
                notifyJs(msg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JsonResponse event) {
        if (event != null) {
            JSONObject msg = event.json;
            if (msg != null) {
                notifyJs(msg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommonShareEvent event) {
        if (event != null) {
            JSONObject msg = event.msg;
            if (msg != null) {
                notifyJs(msg);
            }
        }
    }

    /**
     * Does nothing when the engine has no NotificationModule registered.
     */
    public void notifyJs(JSONObject msg) {
        NotificationModule module = getModule(NotificationModule.class);
        if (module != null) {
            module.postJsNotification(msg);
        }
    }

    public boolean shouldAutoLoad() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EvvivoManager.INSTANCE.removeTopPage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant reports success through requestLocation(true). A denial persists
        // is_confused_location, and later checkLocationPermission calls read that flag to stop
        // prompting unless a rationale can be shown.
        if (requestCode == locationRequestCode) {
            AppContext.INSTANCE.setRequestingPermission(false);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation(true);
            } else {

                KeyValueStore.INSTANCE.put("is_confused_location", Boolean.TRUE);

                // In builds whose channel matches and whose is_request_location flag is unset, the
                // denial is reported as getLocation(false, false). In every other case it is
                // reported as getLocation(false, true).
                if (AppInfo.getMetaDataValue("COLORV_GROUP_CHANNEL").contains("vivo") && !KeyValueStore.INSTANCE.getBool("is_request_location")) {
                    getLocation(false, false);
                } else {
                    requestLocation(false);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reports the outcome of a permission decision that has already been made, always with
     * permission=true.
     */
    public void requestLocation(boolean success) {
        getLocation(success, true);

    }

    /**
     * Passes both flags to NativeModule.getLocation. Does nothing if that module is absent.
     */
    public void getLocation(boolean success, boolean permission) {
        cn.galvivo.pgcvideomaker.module_evvivo.module.NativeModule module = getModule(cn.galvivo.pgcvideomaker.module_evvivo.module.NativeModule.class);
        if (module != null) {
            module.getLocation(success, permission);
        }
    }

    /**
     * Called by LocationPermissionHelper. With showTip=false it skips all permission handling and
     * reports getLocation(false, false). With the permission already granted it reports success at
     * once.
     */
    public void checkLocationPermission(boolean showTip) {
        if (!loadComplete) return;
        if (showTip) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Marks a request as in progress. Each branch below that ends without a system
                // prompt clears the flag itself, and a prompt clears it in
                // onRequestPermissionsResult.
                AppContext.INSTANCE.setRequestingPermission(true);
                // The user is back from the tips screen with the permission still missing, so
                // failure is reported once instead of prompting again.
                if (returnedFromPermissionTips) {
                    returnedFromPermissionTips = false;
                    requestLocation(false);
                    AppContext.INSTANCE.setRequestingPermission(false);
                } else {
                    boolean isShow = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION);

                    Logger.logWithTag("zxy", "fragment: " + isShow);

                    boolean isConfused = KeyValueStore.INSTANCE.getBool("is_confused_location");

                    // Ask the system when a rationale may be shown outside vivo builds, or when no denial was recorded yet
                    if (isShow && !AppInfo.getMetaDataValue("COLORV_GROUP_CHANNEL").contains("vivo") || !isConfused) {
                        // Because && binds tighter than ||, a first request with isConfused false
                        // always reaches here. Below API 28 the prompt also needs
                        // canRequestPermission. From API 28 on it is always issued. The two
                        // version checks are exclusive, so exactly one of them runs.
                        if ((Build.VERSION.SDK_INT < 28)) {
                            if (canRequestPermission) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        locationRequestCode);
                            } else {
                                requestLocation(false);
                                AppContext.INSTANCE.setRequestingPermission(false);
                            }
                        }

                        if ((Build.VERSION.SDK_INT >= 28)) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    locationRequestCode);
                        }
                    } else {
                        // A denial was recorded and no rationale applies, so failure is reported
                        // without a prompt.
                        requestLocation(false);
                        AppContext.INSTANCE.setRequestingPermission(false);
                    }
                }

            } else {
                requestLocation(true);
            }
        } else {
            getLocation(false, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JsNotifyEvent event) {
        if (event != null) {
            JSONObject msg = event.json;
            if (msg != null) {
                notifyJs(msg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginCanceledEvent event) {
        if (event == null) {
            return;
        }
        // Only the page on top of EvvivoManager's stack forwards a login cancel, so stacked pages
        // do not all react.
        if (this.getPageName().equals(EvvivoManager.INSTANCE.getTopPage().name)) {
            NotificationModule module = getModule(NotificationModule.class);
            if (module != null) {
                module.postJsNotification("login_canceled", event.data);
            }
        }
    }

    /**
     * Builds the same {"name", "param"} shape that create reads, with "param" set to jsParams'
     * toString output.
     */
    @Nullable
    public JSONObject getSavedParams() {
        JSONObject mJsonParams = new JSONObject();
        try {
            mJsonParams.put("name", pageName);
            mJsonParams.put("param", jsParams.toString());
        } catch (JSONException ignored) {
        }
        return mJsonParams;
    }

    /**
     * Builds exactly the same object as getSavedParams.
     */
    @Nullable
    public JSONObject getLaunchParams() {
        JSONObject mJsonParams = new JSONObject();
        try {
            mJsonParams.put("name", pageName);
            mJsonParams.put("param", jsParams.toString());
        } catch (JSONException ignored) {
        }
        return mJsonParams;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JsonHolder jsonHolder) {
        if (jsonHolder != null) {
            if (jsonHolder.json == null) {
                return;
            }
            // Messages with no "page" are ignored, and so are messages with no "data" object.
            if (TextUtils.isEmpty(jsonHolder.json.optString("page"))) {
                return;
            }
            JSONObject jsonObject = jsonHolder.json.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }
            // "wx_mini_program" opens a mini program using fields mapped from WxMiniProgramBean.
            // "wx_mini_program_share" builds a chat share whose thumbnail has to be downloaded
            // first.
            if (jsonHolder.json.optString("page").equals("wx_mini_program")) {
                WxMiniProgramBean bean = JsonUtils.fromJson(jsonObject.toString(), WxMiniProgramBean.class);
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = bean.getName();
                req.path = bean.getPath();
                req.miniprogramType = bean.getType();
                req.extData = bean.getExtMsg();
                api.sendReq(req);
            } else if (jsonHolder.json.optString("page").equals("wx_mini_program_share")) {
                String pageUrl = jsonObject.optString("pageUrl");
                String name = jsonObject.optString("name");
                String path = jsonObject.optString("path");
                String imgUrl = jsonObject.optString("image_url");
                // Only a shareTicket of 1 turns on withShareTicket. When the key is missing,
                // shareTicket and type both default to 0.
                int shareTicket = jsonObject.optInt("shareTicket", 0);
                int type = jsonObject.optInt("type", 0);
                String title = jsonObject.optString("title");
                String desc = jsonObject.optString("desc");

                WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
                miniProgramObject.webpageUrl = pageUrl;
                miniProgramObject.miniprogramType = type;
                miniProgramObject.userName = name;
                miniProgramObject.path = path;
                miniProgramObject.withShareTicket = shareTicket == 1;
                WXMediaMessage mediaMessage = new WXMediaMessage(miniProgramObject);
                mediaMessage.title = title;
                mediaMessage.description = desc;
                // sendShareMessage blocks on Glide's get(), so it runs on a new thread rather than
                // on the main thread this subscriber uses.
                new Thread(() -> {
                    sendShareMessage(imgUrl, mediaMessage);
                }).start();

            }
        }
    }

    /**
     * Downloads the image at its original size through Glide, reads the resulting file's bytes and
     * uses them as the thumbnail. If the URL is empty, the download fails or the size is out of
     * range, the default share drawable is used instead. Either way the message is then sent to
     * the chat-session scene.
     */
    private void sendShareMessage(String imageUrl, WXMediaMessage mediaMessage) {
        if (StringUtils.isNotEmpty(imageUrl)) {
            byte[] bytes = null;
            try {
                File file = Glide.with(getActivity().getApplicationContext()).downloadOnly().load(imageUrl).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                bytes = FileIOUtils.readFile2BytesByStream(file.getAbsolutePath());
                Logger.logWithTag(TAG, "bytes length = " + bytes.length);
            } catch (ExecutionException e) {
                Logger.logException(e);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
            // Thumbnails of 128 KB or more are replaced by the default image
            if (bytes != null && bytes.length > 0 && bytes.length < 128 * 1024) {
                // For example a 100,000-byte image is used as is, while one of 131,072 bytes or
                // more falls back to the default thumbnail.
                mediaMessage.thumbData = bytes;
            } else {
                mediaMessage.thumbData = (ConvertUtils.drawable2Bytes(getContext().getResources().getDrawable(EvvivoDrawables.defaultShareThumb)));
            }
        } else {
            mediaMessage.thumbData = (ConvertUtils.drawable2Bytes(getContext().getResources().getDrawable(EvvivoDrawables.defaultShareThumb)));
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "miniProgram";

        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID");
        api.sendReq(req);
    }
}
