/*
 * Connects a Hippy JavaScript engine to the native app: it routes page requests from JS, runs
 * login and logout, and returns a map of host, account and device data. It also forwards location
 * requests and storage-permission requests, and the permission callbacks start a download once
 * access is granted. Login results reach JS as an "onLogin" native event, so setEngineContext must
 * run before startLogin. Otherwise startLogin neither subscribes to EventBus nor stores the
 * pending callback, and sendLoginEvent drops the event.
 */
package app.evvivo

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import app.download.DownloadHelper
import app.route.RouteDispatcher
import app.util.AppInfo
import app.util.DeviceInfo
import app.util.KeyValueStore
import app.util.Logger
import app.util.StatusBarUtils
import app.util.StoragePaths
import app.util.StringUtils
import util.ToastUtils2
import app.torlalin.SettingsManager
import cn.galvivo.basics.bean.LoginEvent
import cn.galvivo.location.LocationClient
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.module_login.handler.LoginServerHandler
import cn.galvivo.utils.ActivityManagerUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.tencent.mtt.hippy.HippyEngineContext
import com.tencent.mtt.hippy.common.HippyMap
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import account.AccountManager
import app.AppContext
import prefs.LoginPrefs

object EvvivoNativeBridge {

    /**
     * Target for native-to-JS events; while null, sendLoginEvent sends nothing and startLogin
     * skips waiting for the login result.
     */
    private var engineContext: HippyEngineContext? = null

    /**
     * Set by startLogin when the user still has to log in; onLoginEvent invokes it only when the
     * bus reports a "login" message.
     */
    private var pendingLoginCallback: LoginCallback? = null

    fun setEngineContext(engineContext: HippyEngineContext?) {
        this.engineContext = engineContext
    }

    /**
     * 跳转原生页面
     */
    fun openNativePage(route: JSONObject) {
        Logger.logWithTag("openNativePage", "route : $route")

        // optString yields an empty string when "page" is missing, so such routes fall through to
        // RouteDispatcher.
        val page = route.optString("page")
        when (page){
            "login" -> {
                // Runs before startLogin so that "close" or "clear" trims the activity stack first
                // and the login page opens on top of what remains.
                handleRouteOption(route)
                startLogin()
            }
            "logout" -> {
                handleRouteOption(route)
                LoginServerHandler.logout2()
                // If startLogin is still waiting, this "logout" event reaches onLoginEvent, which
                // unsubscribes without firing the pending callback.
                EventBus.getDefault().post(LoginEvent("logout"))
                MobclickAgent.onProfileSignOff()
                LoginPrefs.setLoginType(0)
            }
            else -> {
                RouteDispatcher.handleRoute(route)
            }
        }

    }

    /**
     * 跳转登入页面，已登入则回调登入事件
     */
    fun startLogin() {
        // An existing session skips the login page and answers JS at once with the current
        // account.
        if (AccountManager.isLoggedIn) {
            sendLoginEvent()
        } else {
            RouteDispatcher.buildPostcard("/login/history_login_activity", "").navigation()
            if (engineContext != null) {
                // EventBus throws when a subscriber registers twice, so a repeated startLogin
                // checks first.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this)
                }
                pendingLoginCallback = LoginCallbackImpl()
            }
        }
    }

    /**
     * 发送登入事件
     * */
    fun sendLoginEvent() {
        // The JS payload carries id, name, icon, atk and openid, all read from AccountManager at
        // the moment of sending.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("id", AccountManager.userId)
            jsonObject.put("name", AccountManager.userName)
            jsonObject.put("icon", AccountManager.icon)
            jsonObject.put("atk", AccountManager.atk)
            jsonObject.put("openid", AccountManager.openId)
            Logger.logDebug("onLogin login， jsonObject = $jsonObject")
            // With no engine the payload is built and logged but not delivered.
            if (engineContext != null) {
                engineContext!!.moduleManager
                    .getJavaScriptModule(EventDispatcher::class.java)
                    .receiveNativeEvent("onLogin", jsonObject)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 执行路由选项：关闭顶部页面或只保留首页
     */
    private fun handleRouteOption(route: JSONObject) {
        // Only "close" (finish the top activity) and "clear" (finish everything except
        // MainActivity) act; an empty or unknown option changes nothing.
        val option = route.optString("option")
        if (StringUtils.isNotEmpty(option)) {
            if (TextUtils.equals(option, "close"))
                ActivityManagerUtils.INS.topActivity?.let { it.get()!!.finish() }
            else if (TextUtils.equals(option, "clear"))
                ActivityManagerUtils.INS.finishAllBut("MainActivity")
        }
    }

    /**
     * 获取宿主信息
     */
    fun buildHostInfo(ctx: Context?): HippyMap {
        // Account values are read fresh on every call; "vip" is always 0.
        val map = HippyMap().apply {
            pushInt("id", AccountManager.userId)
            pushString("name", AccountManager.userName)
            pushString("icon", AccountManager.icon)
            pushInt("vip", 0)
            pushString("atk", AccountManager.atk)
            pushString("openid", AccountManager.openId)
            pushString("udid", KeyValueStore.getString("device_id"))
            pushString("brand", Build.BRAND)
            pushString("device_type", Build.MODEL)   // SM-G9900
            pushString("os_type", DeviceInfo.getOsName())
            pushString("os_version", DeviceInfo.getOsVersion())
            pushString("app_version", AppUtils.getAppVersionName())
            pushString("channel", AppInfo.getMetaDataValue("COLORV_GROUP_CHANNEL"))
            pushString("bundle_id", "cn.galvivo.pgcvideomaker")
            pushString("colorv_server", SettingsManager.getBackServer())
            pushString("web_server", SettingsManager.getWebServer())
            pushString("cdn_server", SettingsManager.getSettings().cdn_url)
            // The height comes from the application context, so it is reported even when ctx is
            // null or not an Activity.
            pushInt("status_bar_height", StatusBarUtils.getStatusBarHeight(AppContext.getAppContext()))
            // Bar style and visibility need an Activity; otherwise the defaults are style 0 and
            // not hidden. Example: a light-mode bar gives style 0, a dark one gives 1.
            if (ctx is Activity) {
                pushInt("status_bar_style", if (BarUtils.isStatusBarLightMode(ctx)) 0 else 1)
                pushBoolean("status_bar_hidden", !BarUtils.isStatusBarVisible(ctx))
            } else {
                pushInt("status_bar_style", 0)
                pushBoolean("status_bar_hidden", false)
            }
            // Falls back to 0 when no "elder_mode" value is stored.
            pushInt("elder_mode", KeyValueStore.getIntOrDefault("elder_mode", 0))
        }

        return map
    }

    fun requestLocation(
        isDelete: Boolean,
        isChinese: Boolean,
        listener: LocationClient.LocationListener
    ) {
        LocationClient
            .getInstance()
            .checkLocation(isDelete, isChinese, listener)
    }

    /**
     * storage permissions
     */
    fun requestStoragePermission(
        context: Activity?,
        url: String,
        listener: DownloadHelper.DownloadListener2
    ) {
        // Requests a single STORAGE group with its tip title and text; a null Activity falls back
        // to the application context.
        val permissionBeans = listOf(PermissionBean("STORAGE",
            AppContext.getAppContext().getString(R.string.permission_tip_title_storage),
            AppContext.getAppContext().getString(R.string.permission_tip_content_storage)))
        PermissionHelper.request(context ?: AppContext.getAppContext(),
            permissionBeans.toMutableList(),
            StorageGrantCallback(url, listener))
    }

    /**
     * storage permissions
     */
    fun requestStorageAccess(
        context: Activity?,
        url: String,
        listener: DownloadHelper.DownloadListener2
    ) {
        // Identical to requestStoragePermission except for the callback class, whose shown
        // behaviour matches StorageGrantCallback.
        val permissionBeans = listOf(PermissionBean("STORAGE",
            AppContext.getAppContext().getString(R.string.permission_tip_title_storage),
            AppContext.getAppContext().getString(R.string.permission_tip_content_storage)))
        PermissionHelper.request(context ?: AppContext.getAppContext(),
            permissionBeans.toMutableList(),
            StorageGrantReadCallback(url, listener))
    }

    /**
     * Used as pendingLoginCallback; once the bus reports a completed login it resends the account
     * data to JS.
     */
    class LoginCallbackImpl : LoginCallback {
        override fun onLoggedIn() {
            EvvivoNativeBridge.sendLoginEvent()
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, where activities and the engine are driven.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        // Unsubscribes on the first LoginEvent whatever its message, so each startLogin waits for
        // one event only.
        EventBus.getDefault().unregister(this)
        Logger.logDebug("onLoginEvent, event = $event")
        // Any other message, such as "logout", ends the wait without calling JS.
        if ("login" == event.msg) {
            pendingLoginCallback?.onLoggedIn()
        }
    }

    interface LoginCallback {
        fun onLoggedIn()
    }

    /**
     * Permission grant callback
     * */
    class StorageGrantCallback(private val url: String, private val l: DownloadHelper.DownloadListener2?) : PermissionHelper.PermissionCallback {

        /**
         * Downloads into the camera directory; the listener may be null.
         */
        override fun onGranted(granted: List<String>) {
            DownloadHelper.getInstance().downloadFile(url, StoragePaths.cameraDir, l)
        }

        override fun onDenied(
            deniedForever: List<String>,
            denied: List<String>
        ) {
            // On API 33 and above the check is on READ_MEDIA_IMAGES, below that on
            // READ_EXTERNAL_STORAGE. A permanent denial points the user to settings, a plain
            // denial asks again, and if neither list holds the permission no toast appears.
            val storage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
            if (deniedForever.contains(storage)) {
                //永久拒绝
                ToastUtils2.showDelayed("请在设置中打开存储权限")
            } else if (denied.contains(storage)) {
                //普通拒绝
                ToastUtils2.showDelayed("请授予权限")
            }
        }
    }

    /**
     * Permission grant callback read
     * */
    class StorageGrantReadCallback(private val url: String, private val l: DownloadHelper.DownloadListener2?) : PermissionHelper.PermissionCallback {
        /**
         * Same download target and listener handling as StorageGrantCallback.onGranted.
         */
        override fun onGranted(granted: List<String>) {
            DownloadHelper.getInstance().downloadFile(url, StoragePaths.cameraDir, l)
        }

        override fun onDenied(
            deniedForever: List<String>,
            denied: List<String>
        ) {
            // Same version-dependent permission choice and toast order as
            // StorageGrantCallback.onDenied.
            val storage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
            if (deniedForever.contains(storage)) {
                //永久拒绝
                ToastUtils2.showDelayed("请在设置中打开存储权限")
            } else if (denied.contains(storage)) {
                //普通拒绝
                ToastUtils2.showDelayed("请授予权限")
            }
        }
    }

}
