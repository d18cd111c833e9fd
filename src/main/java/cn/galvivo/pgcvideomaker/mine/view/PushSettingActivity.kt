/*
 * Screen listing push notification categories and showing whether the app's notifications are
 * enabled. When logged in, it fetches groups and items from CommunityApi. dealData flattens them
 * into group headers, each followed by its items, shows the list and caches it as JSON under
 * "PushSetting". If the fetch fails, the cached list is shown instead. The top checkbox cannot be
 * clicked and only mirrors the system notification state. onResume refreshes it, so it updates
 * after the user comes back from the settings screen that the row opens.
 */
package cn.galvivo.pgcvideomaker.mine.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.KeyValueStore
import util.ToastUtils2
import request.RequestManager
import cn.galvivo.basics.mvc.SimpleBaseActivity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.pgcvideomaker.CommunityApi
import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.bean.PushBean
import cn.galvivo.pgcvideomaker.bean.PushMessage
import cn.galvivo.pgcvideomaker.mine.adapter.PushListAdapter
import cn.galvivo.pgcvideomaker.upgrade.ui.CheckBoxView
import com.blankj.utilcode.util.GsonUtils
import com.igexin.sdk.PushManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import account.AccountManager

class PushSettingActivity : SimpleBaseActivity() {
    lateinit var rv_push: RecyclerView
    lateinit var adapter: PushListAdapter
    lateinit var all_checkbox: CheckBoxView
    lateinit var ll_push: MyLinearLayout

    override fun getLayoutId(): Int {
        return R.layout.activity_push
    }

    override fun initContent(savedInstanceState: Bundle?) {
        rv_push = findViewById(R.id.rv_push)
        all_checkbox = findViewById(R.id.all_checkbox)
        ll_push = findViewById(R.id.ll_push)
        adapter = PushListAdapter()
        rv_push.layoutManager = LinearLayoutManager(this)
        rv_push.adapter = adapter
        // The checkbox is display-only; onResume sets it from the system state.
        all_checkbox.isClickable = false
        // Logged-out users send no request, so the list stays empty.
        if (AccountManager.isLoggedIn) {
            // AutoDispose drops the subscription at ON_DESTROY, so callbacks do not reach a
            // destroyed activity.
            RequestManager.create(CommunityApi::class.java)
                .getPushList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            lifecycle,
                            Lifecycle.Event.ON_DESTROY
                        )
                    )
                )
                .subscribe(object : SingleObserver<BaseResponse<PushMessage>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(t: BaseResponse<PushMessage>) {
                        dealData(t.data)
                    }

                    override fun onError(e: Throwable) {
                        // Falls back to the last list cached by dealData; if parsing yields null,
                        // the adapter is left untouched.
                        var s = KeyValueStore.getString("PushSetting")
                        var items =
                            GsonUtils.fromJson(s, PushBeanListType().getType()) as List<PushBean>?
                        if (items != null) {
                            adapter.setList(items)
                        }
                    }

                })
        }



        ll_push.setOnClickListener {
            // Asks the push SDK to enable notifications, then also sends the user to the system
            // settings page.
            PushManager.getInstance().openNotification(this)
            // Android 8.0 (API 26) and later have a per-app notification settings page; older
            // versions open the app details page instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                startActivity(intent)
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            }
        }

    }

    /**
     * Builds a flat list in server group order: type 1 rows are group headers and type 2 rows are
     * the items whose group equals that header's key. For example, groups [A, B] with items a1(A),
     * b1(B), a2(A) give A, a1, a2, B, b1. Items whose group matches no key are dropped. If two
     * groups share a key, their matching items appear under both.
     */
    fun dealData(pushMessage: PushMessage) {
        var pushBeans: MutableList<PushBean> = ArrayList<PushBean>()
        var items: List<PushMessage.MessageItem>? = pushMessage.items
        var groups: List<PushMessage.GroupItem>? = pushMessage.groups
        // If either list is missing, an error toast is shown and both the current list and the
        // cache stay unchanged.
        if (groups == null || items == null) {
            ToastUtils2.showShort("服务器异常")
            return
        }
        for (group in groups) {
            pushBeans.add(PushBean(1, group.name, group.key))
            // Every group scans all items, so the cost is groups × items.
            for (item in items) {
                if (item.group == group.key) {
                    pushBeans.add(
                        PushBean(
                            2,
                            item.key,
                            item.title,
                            item.group,
                            item.`val`
                        )
                    )
                }
            }
        }
        adapter.setList(pushBeans)
        // The cache is overwritten only after a full build; onError reads it back through
        // PushBeanListType.
        var s = GsonUtils.toJson(pushBeans)
        KeyValueStore.put("PushSetting", s)
    }


    companion object {
        /**
         * Launcher that needs only a Context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, PushSettingActivity::class.java))
        }
    }


    fun isNotificationEnabled(): Boolean {
        val manager = NotificationManagerCompat.from(this)
        // Reflects the app-wide system switch, not the per-category settings in the list.
        val areNotificationsEnabled = manager.areNotificationsEnabled()
        return areNotificationsEnabled
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so coming back from the settings opened by ll_push updates
        // the checkbox.
        if (isNotificationEnabled()) {
            all_checkbox.setChecked(true)
        } else {
            all_checkbox.setChecked(false)
        }
    }


}
