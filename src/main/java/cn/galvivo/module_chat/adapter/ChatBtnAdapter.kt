/*
 * Shows one page of chat action buttons, each with a label and an icon, and decides what a tap on
 * a button does. The pager assigns `items`, and the view holders bind them. The click handler
 * reads `items` and `otherInfoBean` when the tap happens, not when the row is bound. On a tap it
 * checks, in this order: the position is valid, the item exists, and the user is not muted. After
 * that, an item with a `kind` is handled locally. Any other item is handled through its route, and
 * the photo and video pages need storage permission first.
 */
package cn.galvivo.module_chat.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.AppContext
import org.greenrobot.eventbus.EventBus
import cn.galvivo.module_chat.R
import cn.galvivo.module_chat.bean.ChatRoomItemBean
import cn.galvivo.module_chat.bean.OtherInfo
import cn.galvivo.module_chat.util.inflaterFrom
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import app.torlalin.SettingsManager
import app.chat.request.CameraGrantedEvent
import app.chat.request.VideoShootEvent
import app.route.RouteDispatcher
import app.util.ImageLoader
import app.util.JsonUtils
import app.util.StringUtils
import util.ToastUtils2

/**
 * `otherInfoBean` is a var so the pager can replace the mute info later; a click always uses
 * whatever value it holds at that moment.
 */
internal class ChatBtnAdapter(val context: Context, var otherInfoBean: OtherInfo?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a list redraws every cell, and a null list shows zero cells.
     */
    var items: List<ChatRoomItemBean>? = null
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    override fun getItemCount()= items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val it = holder as ContentHolder

        // If the item is null or has no `btn_text`, the cell shows a fixed fallback label.
        it.text!!.text = items!![position]?.btn_text ?: "未知"

        var iconPath = items!![position]?.logo_url ?: ""
        // A path starting with "http" (https included) is used as is. Any other path is joined to
        // the CDN base, so "icons/a.png" becomes cdn_url + "/icons/a.png", and an empty path
        // becomes cdn_url + "/".
        var logoUrl = if (iconPath.startsWith("http"))  {
            iconPath
        } else {
            SettingsManager.getSettings().cdn_url + "/" + iconPath
        }

        ImageLoader.loadCropped(context, logoUrl, 0, it.icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        val v = parent.inflaterFrom().inflate(R.layout.layout_item_chat_btn, parent, false)
        return ContentHolder(v)
    }

    /**
     * The holder is an inner class so its click handler can read the adapter's current `items` and
     * `otherInfoBean`.
     */
    internal inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {

        val icon: ImageView = view.findViewById(R.id.icon)
        val text: TextView = view.findViewById(R.id.text)
        val root: ConstraintLayout = view.findViewById(R.id.root)
        val badge: ImageView = view.findViewById(R.id.badge)

        init {
            // The listener is attached once per holder and looks up `adapterPosition` on each tap,
            // so a recycled holder acts on the item it currently shows.
            root.setOnClickListener {
                // `adapterPosition` is negative while the holder has no valid position, for
                // example during removal or before the next layout pass.
                if (adapterPosition < 0) {
                    return@setOnClickListener
                }
                if (items!![adapterPosition] == null) {
                    return@setOnClickListener
                }

                // The mute check comes before every other case, so a muted user cannot use any
                // button, including the camera and video ones.
                if (otherInfoBean != null && otherInfoBean!!.is_shutup) {
                    if (otherInfoBean?.shutup_alert_route != null) {
                        // If a shutup alert route is set, it is turned into a JSON object and
                        // dispatched instead of showing the default toast.
                        RouteDispatcher.handleRoute(JsonUtils.toJSONObject(otherInfoBean?.shutup_alert_route))
                    } else {
                        ToastUtils2.showShort("您已被禁言")
                    }
                    return@setOnClickListener
                }

                // Items with a kind are handled locally, the others through their route
                if (StringUtils.isNotEmpty(items!![adapterPosition]?.kind)) {
                    // "chat_shoot" asks for the CAMERA permission and, once it is granted, posts
                    // `CameraGrantedEvent` for whichever EventBus subscriber opens the camera. Any
                    // other non-empty kind except "chat_video" does nothing, but still returns
                    // before route handling.
                    if (items!![adapterPosition]?.kind == "chat_shoot") {
                        val description = AppContext.getAppContext().getString(R.string.permission_tip_title_camera)
                        val settingDesc = AppContext.getAppContext().getString(R.string.permission_tip_content_camera)
                        PermissionHelper.request(
                            context,
                            listOf(PermissionBean("CAMERA", description, settingDesc)).toMutableList(),
                            object: PermissionHelper.PermissionCallback {
                                override fun onGranted(granted: List<String>) {
                                    EventBus.getDefault().post(CameraGrantedEvent())
                                }

                                override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                                    ToastUtils2.showDelayed("请在设置中打开相机权限")
                                }
                            })
                    } else if (items!![adapterPosition]?.kind == "chat_video") {
                        // The video kind posts its event straight away, without asking for any
                        // permission here.
                        EventBus.getDefault().post(VideoShootEvent())
                    }
                    return@setOnClickListener
                }

                val route = items!![adapterPosition]?.route
                // A route with no "page" key is ignored.
                if (route == null || !route.containsKey("page")) {
                    return@setOnClickListener
                }
                // The page value is compared through `toString()`, so a route can store it as any
                // object whose string form matches.
                if (route["page"].toString() == "chat_photo") {
                    val description = AppContext.getAppContext().getString(R.string.permission_tip_title_storage)
                    val settingDesc = AppContext.getAppContext().getString(R.string.permission_tip_content_storage)

                    PermissionHelper.request(context, listOf(PermissionBean("STORAGE", description, settingDesc)).toMutableList(), object: PermissionHelper.PermissionCallback {
                        override fun onGranted(granted: List<String>) {
                            // The result comes back to the hosting Activity's `onActivityResult`
                            // with request code 200. This needs `context` to be an Activity, or
                            // the cast throws a ClassCastException.
                            RouteDispatcher.buildPostcard("chat_photo", "").navigation(context as Activity, 200)
                        }

                        override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                            ToastUtils2.showDelayed("请在设置中打开存储权限")
                        }
                    })
                } else if (route["page"].toString() == "chat_video") {
                    val description = AppContext.getAppContext().getString(R.string.permission_tip_title_storage)
                    val settingDesc = AppContext.getAppContext().getString(R.string.permission_tip_content_storage)

                    PermissionHelper.request(context, listOf(PermissionBean("STORAGE", description, settingDesc)).toMutableList(), object: PermissionHelper.PermissionCallback {
                        override fun onGranted(granted: List<String>) {
                            // This mirrors the photo branch, with a different request code so the
                            // Activity can tell the two results apart.
                            RouteDispatcher.buildPostcard("chat_video", "").navigation(context as Activity, 0x1f4)
                        }

                        override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                            ToastUtils2.showDelayed("请在设置中打开存储权限")
                        }
                    })

                } else {
                    // Every other page hands the whole route map to the dispatcher.
                    RouteDispatcher.openRouteMap(route)
                }
            }
        }
    }
}
