package cn.galvivo.pgcvideomaker.module_evvivo.module;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import app.route.RouteDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;

/**
 * Registered with Evvivo under the name "AccountModule"; script code finds this bridge by that
 * string, so renaming it breaks every caller.
 */
@HippyNativeModule(name = "AccountModule")
public class AccountModule extends HippyNativeModuleBase {
    public AccountModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * Not a Evvivo method, so only native code calls it. It opens the login page first and then
     * sends "onLogin" to script with an empty payload, before the login page has returned any
     * result.
     */
    public void login() {
        RouteDispatcher.INSTANCE.buildPostcard("/login/history_login_activity", "").navigation();
        if (mContext != null) {
            EventDispatcher eventDispatcher = mContext.getModuleManager().getJavaScriptModule(EventDispatcher.class);
            eventDispatcher.receiveNativeEvent("onLogin", "");
        }
    }

    /**
     * Only tells script about a logout through "onLogout"; it clears no account state itself.
     */
    public void logout() {
        if (mContext != null) {
            EventDispatcher eventDispatcher = mContext.getModuleManager().getJavaScriptModule(EventDispatcher.class);
            eventDispatcher.receiveNativeEvent("onLogout", "");
        }
    }

    /**
     * Resolves a JSON object built from AccountManager. "vip" is always 0. On a JSONException the
     * promise is never settled, so the script side waits forever.
     */
    @HippyMethod(name = "getInfo")
    public void getInfo(Promise promise) {
        try {
            JSONObject info = new JSONObject();
            AccountManager am = AccountManager.INSTANCE;
            info.put("id", am.getUserId());
            info.put("name", am.getUserName());
            info.put("icon", am.getIcon());
            info.put("vip", 0);
            info.put("atk", am.getAtk());
            info.put("openid", am.getOpenId());
            promise.resolve(info);
        } catch (JSONException e) {
            // ignore
        }
    }

}
