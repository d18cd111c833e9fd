/*
 * Hosts one Hippy script page in its own activity. beforeOnCreate parses the intent's data into
 * mComponentName and jsParams, which getModuleLoadParams hands to the engine with the script path
 * under StoragePaths.evvivoDir. onCreate pushes the page onto EvvivoManager's stack and onDestroy
 * pops it, so the two stay paired. Several EventBus event types are forwarded to the script
 * through NotificationModule, and the location permission flow ends by answering
 * NativeModule.getLocation.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.adapter.thirdparty.HippyThirdPartyAdapter;
import com.tencent.mtt.hippy.common.HippyMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.AppContext;
import app.json.JsonResponse;
import app.util.KeyValueStore;
import app.util.Logger;
import app.util.StoragePaths;
import app.util.StringUtils;
import cn.galvivo.basics.bean.SelectPhotosCompleteEvent;
import cn.galvivo.evvivo_component.base.BaseEvvivoActivity;
import cn.galvivo.evvivo_component.manger.EvvivoManager;
import cn.galvivo.pgcvideomaker.R;
import cn.galvivo.pgcvideomaker.module_evvivo.module.NativeModule;
import cn.galvivo.pgcvideomaker.module_evvivo.module.NotificationModule;
import cn.galvivo.pgcvideomaker.module_share.CommonShareEvent;
import event.MessageEvent;
import evvivo.CommonApiProvider;
import evvivo.CommonThirdPartyAdapter;

/**
 * A stand-alone Evvivo page (publish, a user's home, followers, visitors, ...). The intent extra
 * "data" is {"name": component, "param": {...}}, as RouteDispatcher and the Mine header send it.
 */
@Route(path = "/evvivo/evvivo")
public class EvvivoCommonActivity extends BaseEvvivoActivity {

    /**
     * Stays null when data is missing or cannot be parsed; the engine then gets a null component
     * name.
     */
    public String mComponentName;

    /**
     * The page may turn off going back (NativeModule.setGestureBackEnable).
     */
    public boolean mGestureEnable = true;

    /**
     * Stays empty unless data carries a param.
     */
    public HippyMap jsParams = new HippyMap();

    /**
     * Matched in onRequestPermissionsResult to tell this activity's location request from any
     * other.
     */
    public int locationRequestCode = 1001;

    @Override
    public void beforeOnCreate() {
        String data = getIntent().getStringExtra("data");
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject params = new JSONObject(data);
            // getString throws when name is absent; the catch logs it and leaves the name null.
            mComponentName = params.getString("name");
            if (params.has("param")) {
                // Android's getString turns a nested object into its JSON text, so param may be an
                // object or a string holding JSON, e.g. {"name":"Home","param":{"uid":"7"}} or
                // "param":"{\"uid\":\"7\"}".
                jsParams.pushJSONObject(new JSONObject(params.getString("param")));
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf turns a null name into the text null instead of passing null.
        setPageName(String.valueOf(mComponentName));
        EvvivoManager.INSTANCE.addTopPage(new EvvivoManager.EvvivoPage(mComponentName));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EvvivoManager.INSTANCE.removeTopPage();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_evvivo_common;
    }

    @NonNull
    @Override
    public HippyEngine.ModuleLoadParams getModuleLoadParams() {
        HippyEngine.ModuleLoadParams params = new HippyEngine.ModuleLoadParams();
        params.context = this;
        params.componentName = mComponentName;
        // The cache tag is the component name, so pages of the same component share one tag.
        params.codeCacheTag = mComponentName;
        params.jsFilePath = StoragePaths.evvivoDir + "index.android.js";
        params.jsParams = jsParams;
        return params;
    }

    @NonNull
    @Override
    public HippyThirdPartyAdapter getThirdPartyAdapter() {
        return new CommonThirdPartyAdapter(this);
    }

    @NonNull
    @Override
    public HippyAPIProvider createApiProvider() {
        return new CommonApiProvider(new LocationPermissionHelper(this));
    }

    /**
     * Each subscriber forwards the JSON of one event type to the script; ThreadMode.MAIN delivers
     * them on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotosCompleteEvent event) {
        notifyJs(event.photos);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        notifyJs(event.data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JsonResponse event) {
        notifyJs(event.json);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommonShareEvent event) {
        notifyJs(event.msg);
    }

    /**
     * Hands an event to this page's script, as EvvivoCommonFragment does for its page.
     */
    public void notifyJs(JSONObject msg) {
        NotificationModule module = getNativeModule(NotificationModule.class);
        // A missing module or a null payload drops the event silently.
        if (module != null && msg != null) {
            module.postJsNotification(msg);
        }
    }

    @Override
    public void onBackPressed() {
        // While the page has turned back off, the back key does nothing.
        if (!mGestureEnable) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Asks for fine location when showTip is set (once denied for good, it reports the denial
     * without asking), then answers the page's pending getLocation.
     */
    public void requestLocationPermission(boolean showTip) {
        // Without showTip nothing is asked and the page is answered with (false, false).
        if (!showTip) {
            getNativeLocation(false, false);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            getLocation(true);
            return;
        }
        boolean isShow = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Asks when Android would show a rationale or no denial is recorded yet. E.g. first call:
        // flag unset, ask; a denial sets the flag; next call the rationale is true, so it asks
        // again; after a denial with "don't ask again" the rationale is false and the flag set, so
        // it answers (false, true) without asking.
        if (isShow || !KeyValueStore.INSTANCE.getBool("is_confused_location")) {
            // Marked while the system dialog is up; cleared when the result arrives.
            AppContext.INSTANCE.setRequestingPermission(true);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
        } else {
            getLocation(false);
        }
    }

    public void getLocation(boolean granted) {
        // The second argument true tells the page the permission path ran, unlike the call made
        // without showTip.
        getNativeLocation(granted, true);
    }

    private void getNativeLocation(boolean success, boolean permission) {
        NativeModule module = getNativeModule(NativeModule.class);
        if (module != null) {
            module.getLocation(success, permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != locationRequestCode) {
            return;
        }
        AppContext.INSTANCE.setRequestingPermission(false);
        // An empty result, as when the request is cancelled, counts as a denial and sets the flag.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation(true);
        } else {
            KeyValueStore.INSTANCE.put("is_confused_location", Boolean.TRUE);
            getLocation(false);
        }
    }
}
