/*
 * Activity opened from a push: it extracts the payload from the launching intent, hands it on,
 * reports a stat and finishes. When ActivityManagerUtils.isFromStart() is true the payload goes to
 * PushRouter.handleMessageArrived; otherwise a PushNavigator obtained through ARouter handles it
 * with this activity as context. The payload's channel and push_id are then reported with code 2.
 */
package cn.galvivo.module_push.activity;

import app.push.PushRouter;
import app.push.PushStatUtils;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import cn.galvivo.utils.ActivityManagerUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.alibaba.android.arouter.launcher.ARouter;

import app.provider.PushNavigator;

import app.util.Logger;
import app.util.StringUtils;

public class HandleGeTuiPushActivity extends Activity {

    /**
     * Intent extra key that getCustomContent checks first for the payload.
     */
    public static final String KEY_CUSTOM_CONTENT = "custom_content";
    /**
     * Bundle key whose value must equal OPPO_PUSH for the bundle path in getCustomContent.
     */
    public static final String PUSH_KEY = "push_type";

    //华为
    public static final String HUAWEI_OFFLINE = "huawei_offline";
    public static final String HUAWEI_PUSH = "huawei_offline";
    //oppo
    public static final String OPPO_PUSH = "oppo_offline";
    //vivo
    public static final String VIVO_PUSH = "vivo_offline";
    //小米
    public static final String XIAOMI_PUSH = "xiaomi_offline";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String customContent = getCustomContent();
        Logger.logWithTag("HandleGeTuiPushActivity", "custom_content : " + customContent);
        if (ActivityManagerUtils.isFromStart()) {
            PushRouter.handleMessageArrived(customContent);
        } else {
            try {
                // Catching Exception also covers a failed cast or a null navigation result, so the
                // activity still reaches finish.
                PushNavigator navigator = (PushNavigator) ARouter.getInstance().build("/main/main_push").navigation();
                navigator.handlePush(this, customContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for both routes; an empty payload or a missing channel or push_id key throws
        // JSONException, which is only logged.
        try {
            JSONObject object = new JSONObject(customContent);
            String channel = object.getString("channel");
            String pushId = object.getString("push_id");
            PushStatUtils.reportStat(channel, pushId, 2);
        } catch (JSONException e) {
            Logger.logWithTag("HandleGeTuiPushActivity", "JSONException " + e.getMessage());
            e.printStackTrace();
        }
        // The activity finishes at the end of onCreate whatever happened above.
        finish();
    }

    /**
     * Looks in three places in order: the custom_content extra, the action query parameter of the
     * intent data URI, then an extras bundle with a non-empty route and push_type equal to
     * OPPO_PUSH; returns an empty string when none applies.
     */
    public final String getCustomContent() {
        //推送
        String customContent = getIntent().getStringExtra(KEY_CUSTOM_CONTENT);

        if (StringUtils.isNotEmpty(customContent)) {
            return customContent;
        }

        //华为离线推送
        Uri uri = getIntent().getData();
        if (uri != null) {
            String action = uri.getQueryParameter("action");
            // Any non-empty action is returned, whichever constant it contains.
            if (StringUtils.isNotEmpty(action)) {
                if (action.contains(HUAWEI_OFFLINE)) {
                    return action;
                }
                if (action.contains(VIVO_PUSH)) {
                    return action;
                }
                if (action.contains(XIAOMI_PUSH)) {
                    return action;
                }
                return action;
            }
        }

        //OPPO离线推送
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && StringUtils.isNotEmpty(bundle.getString("route"))) {
            // Every non-null extra is copied into the map, which is returned as the map's toString
            // text.
            Map<String, Object> customContentMap = new HashMap<>();
            Set<String> keySet = bundle.keySet();
            if (keySet.contains(PUSH_KEY) && OPPO_PUSH.equals(bundle.getString(PUSH_KEY))) {
                if (StringUtils.isNotEmptyCollection(keySet)) {
                    for (String s : keySet) {
                        Object param = bundle.get(s);
                        if (param != null) {
                            customContentMap.put(s, param);
                        }
                    }
                }
                return customContentMap.toString();
            }
        }
        return "";
    }

    @Override
    public void onBackPressed() {}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
