/*
 * Turns route messages into screen navigation, dialogs, toasts and EventBus posts. Callers pass a
 * page name with optional data as a map, a JSONObject or a ready route map, and the send methods
 * wrap these into a {page, data} JSON object for handleRoute. handleRoute applies an optional
 * close or clear option first, then switches on page. Pages it does not handle itself go through
 * buildPostcard, which maps short aliases to ARouter paths and sends malformed paths to the
 * not-found route. Data always travels as a JSON string under the "data" extra.
 */
package app.route

import router.ARouterInterface
import service.GlobalViewInterface
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import app.json.JsonHolder
import app.json.JsonResponse
import org.greenrobot.eventbus.EventBus
import app.util.KeyValueStore
import app.util.Logger
import app.util.StringUtils
import util.ToastUtils2
import event.MainIndexEvent
import cn.galvivo.utilcode.util.ActivityTracker
import com.blankj.utilcode.util.PermissionUtils
import cn.galvivo.utils.ActivityManagerUtils
import cn.galvivo.utils.event.ShareEvent
import com.alibaba.android.arouter.facade.Postcard
import org.json.JSONObject
import com.alibaba.android.arouter.launcher.ARouter

object RouteDispatcher {

    // Unknown paths must look like /a/b or /a/b/c, otherwise they go to the not-found route
    private fun checkRoute(s: String?) =
        when {
            s == null -> "/default/not/route"
            s.matches(Regex("/\\w*/\\w*")) || s.matches(
                Regex("/\\w*/\\w*/\\w*"))-> s
            else -> "/default/not/route"
        }

    /**
     * Builds a Postcard but does not navigate; callers still call navigation(). Example: "setting"
     * becomes "/mine/view/setting_activity", while "/shop/list" is no alias and is kept because it
     * matches the two-segment pattern.
     */
    fun buildPostcard(path: String?, data: String?): Postcard {
        Logger.logWithTag("ARouterUtil","goWithData, path = $path, data = $data")
        // The stored login_history value decides the login screen: only 1 keeps the history
        // screen. "group" with non-empty data returns early with chat_type 2 on the chat screen;
        // with empty data it reaches checkRoute and so the not-found route.
        val route = when (path) {
            "/login/history_login_activity" -> if (KeyValueStore.getInt("login_history") == 1)
                "/login/history_login_activity"
            else
                "/login/ali_com_login_activity"
            "group" -> if (StringUtils.isNotEmpty(data)) return ARouter.getInstance()
                .build("/chat/chat_activity")
                .withString("data", data)
                .withInt("chat_type", 2)
            else checkRoute(path)
            "chat" -> "/chat/chat_activity"
            "group_member" -> "/chat/group"
            "elder_mode" -> "/mine/view/elder_mode_activity"
            "elder_mode_pop" -> "/mine/view/elder_mode_dialog"
            "report" -> "/chat/report"
            "qa" -> "/mine/view/help_activity"
            "chat_video" -> "/chat/video"
            "setting" -> "/mine/view/setting_activity"
            "chat_photo" -> "/album/albumList"
            "common_share" -> "/share/common_share"
            "video_detail" -> "/main/video_detail"
            "url_open" -> "/h5/h5_activity"
            "publish_select_photo" -> "/publish/publish_select_photo"
            "evvivo" -> "/evvivo/evvivo"
            "photo_browser" -> "/main/photo_browser"
            "publish_select_assets" -> "/publish/publish_select_assets"
            "user_auth" -> "/auth/user_auth"
            else -> checkRoute(path)
        }

        return ARouter.getInstance().build(route).withString("data", data)
    }

    /**
     * An empty page is left out, so only an option could act. The try also catches JSON errors
     * raised inside handleRoute, such as a missing required data field, so these are printed and
     * not thrown.
     */
    fun sendPageWithMap(page: String, map: Map<*, *>?) {
        val jp = JSONObject()
        try {
            if (!TextUtils.isEmpty(page)) {
                jp.put("page", page)
            }
            if (null != map) {
                val jo = JSONObject(map)
                jp.put("data", jo)
            }
            handleRoute(jp)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Same as sendPageWithMap, but the given JSONObject goes in as the data value directly.
     */
    fun sendPageWithJson(page: String, json: JSONObject?) {
        val jp = JSONObject()
        try {
            if (!TextUtils.isEmpty(page)) {
                jp.put("page", page)
            }
            if (null != json) {
                jp.put("data", json)
            }
            handleRoute(jp)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A null map is ignored; otherwise the map itself must hold the page, option and data keys.
     */
    fun openRouteMap(map: Map<*, *>?) {
        map ?: return
        try {
            val route = JSONObject(map)
            handleRoute(route)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Callers that come here directly get any JSONException from getJSONObject, getInt or
     * getString when required data is absent.
     */
    fun handleRoute(route: JSONObject) {
        Logger.logWithTag("openNativePage", "route : $route")
        // The option runs before page handling, so one route can close the top screen, or clear
        // down to MainActivity, and then still open a page.
        val option: String = route.optString("option")
        if (StringUtils.isNotEmpty(option)) {
            if (TextUtils.equals(option, "close")) {
                ActivityManagerUtils.INS.getTopActivity()?.let {
                    val activity = it.get()!! as Activity
                    activity.finish()
                }
            } else if (TextUtils.equals(option, "clear")) {
                ActivityManagerUtils.INS.finishAllBut("MainActivity")
            }
        }

        val page = route.optString("page")

        Logger.logDebug("openNativePage, page = $page")

        // A route without a page carried only an option.
        if (StringUtils.isEmpty(page))
            return

        when (page) {
            "main_index" -> {
                Logger.logWithTag("onMessageEvent", page)
                // Requires data.index; the index is posted for whichever subscriber handles
                // MainIndexEvent.
                val indexData = route.getJSONObject("data")
                val index = indexData.getInt("index")
                EventBus.getDefault().post(MainIndexEvent(index))
            }

            "user_auth" -> buildPostcard(page, "").navigation()
            "group_setting" -> {
                // A missing data object ends the route without any effect.
                val data = route.optJSONObject("data") ?: return
                val groupId = data.optString("group_id") ?: return
                ARouter.getInstance().build("/group/setting").withString("group_id", groupId).navigation()
            }
            "login" -> buildPostcard("/login/history_login_activity", "").navigation()
            "toast" -> ToastUtils2.showShort(route.getJSONObject("data").getString("content"))
            "alert" -> {
                // On this path navigation() yields an object rather than opening a screen, and the
                // cast fails if that object is not an ARouterInterface. The same object also
                // serves image_dialog, app_upgrade and the not-found fallback.
                val uiDialog = ARouter.getInstance().build("/main/image_dialog").navigation() as ARouterInterface
                uiDialog.showAlertDialog(route.optJSONObject("data"))
            }
            "finish" -> {
                // Unlike the close option, this checks that the top activity is still alive before
                // finishing it.
                val activity = ActivityManagerUtils.INS.getTopActivity().get() as Activity?
                if (ActivityTracker.isActivityAlive(activity)) {
                    activity?.finish()
                }
            }
            "scheme" -> {
                // A missing url gives an empty string, which matches neither special value and
                // fails the isNotEmpty check, so nothing happens.
                val scheme: String = route.getJSONObject("data").optString("url")
                // This exact string opens the system location settings; "app-settings:" opens this
                // app's details page.
                if ("App-Prefs:root=Privacy&path=LOCATION" == scheme) {
                    val activity = ActivityTracker.getTopActivity()
                    if (ActivityTracker.isActivityAlive(activity)) {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        activity.startActivity(intent)
                    }
                } else if ("app-settings:" == scheme) {
                    PermissionUtils.launchAppDetailsSettings()
                } else {
                    if (StringUtils.isNotEmpty(scheme)) {
                        val activity = ActivityTracker.getTopActivity()
                        // Fallback chain: open url in any app that handles it, then market_url,
                        // then web_url in the in-app H5 screen, and otherwise toast the message of
                        // the first failure.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            val url: String = route.getJSONObject("data").optString("market_url")
                            if (StringUtils.isNotEmpty(url)) {
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    activity.startActivity(intent)
                                } catch (ex: Exception) {
                                    val webUrl: String =  route.getJSONObject("data").optString("web_url")
                                    if (StringUtils.isNotEmpty(webUrl)) {
                                        buildPostcard("/h5/h5_activity", "").withString("url", webUrl).navigation()
                                    } else {
                                        // e is the error from opening url, not from market_url.
                                        ToastUtils2.showShort(e.message)
                                    }
                                }

                            } else {
                                val webUrl: String = route.getJSONObject("data").optString("web_url")
                                if (StringUtils.isNotEmpty(webUrl)) {
                                    buildPostcard("/h5/h5_activity", "").withString("url", webUrl).navigation()
                                } else {
                                    ToastUtils2.showShort(e.message)
                                }
                            }
                        }

                    }
                }
            }
            "withdrawal_check" -> {
                val data = route.getJSONObject("data")
                if (data != null)
                {
                    val dataString = data.toString()
                    // optInt gives 0 when type is absent, so such data opens the phone binding
                    // screen; types outside 0 to 3 do nothing.
                    when (data.optInt("type"))
                    {
                        0 -> buildPostcard("/bindPhone/view/bind_Phone", dataString).navigation()
                        1 -> buildPostcard("/bindPhone/view/bind_wechat", dataString).navigation()
                        2 -> buildPostcard("/auth/user_auth", dataString).navigation()
                        3 -> buildPostcard("/bindPhone/view/verify_Phone", dataString).navigation()
                    }
                }
            }
            "thirdparty_share" -> {
                // Sharing is left to a subscriber of ShareEvent.
                EventBus.getDefault().post(ShareEvent(route.getJSONObject("data")))
            }
            "image_dialog" -> {
                val uiDialog = ARouter.getInstance().build("/main/image_dialog").navigation() as ARouterInterface
                uiDialog.jumpToRecommendUserActivity(route.optJSONObject("data"))
            }
            "push_top_dialog" -> {
                val uiDialog = ARouter.getInstance().build("/global/global_view").navigation() as GlobalViewInterface
                uiDialog.showGlobalView(route.optJSONObject("data"))
            }
            "app_upgrade" -> {
                val uiDialog = ARouter.getInstance().build("/main/image_dialog").navigation() as ARouterInterface
                uiDialog.upgradeApp(route.optJSONObject("data"))
            }
            "app_event" -> {
                val json = JsonResponse(route.optJSONObject("data"))
                EventBus.getDefault().post(json)
            }
            "wx_mini_program", "wx_mini_program_share" -> {
                // Unlike app_event, the whole route including page goes into the event, so a
                // subscriber can tell the two mini-program pages apart.
                val jsonHolder = JsonHolder(route)
                EventBus.getDefault().post(jsonHolder)
            }
            else -> {
                // Any other page is treated as an alias or path; a data value that is not a JSON
                // object makes getJSONObject throw.
                val postcard = if (route.has("data")) {
                    val data = route.getJSONObject("data")
                    buildPostcard(page, data.toString())
                } else {
                    buildPostcard(page, "")
                }

                // Example: page "unknown_page" has no slash, resolves to the not-found route and
                // triggers an app update check instead of navigation.
                if (TextUtils.equals(postcard.path,"/default/not/route")) {
                    val uiDialog = ARouter.getInstance().build("/main/image_dialog").navigation() as ARouterInterface
                    uiDialog.checkAppUpdate()
                } else {
                    postcard.navigation()
                }
            }
        }
    }
}
