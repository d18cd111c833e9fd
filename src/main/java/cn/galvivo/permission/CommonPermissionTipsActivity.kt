/*
 * Shows the permissions that PermissionHelper queued and asks the system for them. onCreate
 * inflates the layout and calls initView to attach an empty adapter. It then passes
 * PermissionHelper.pendingPermissions to requestLocalPermission, which fills the list and starts
 * the PermissionUtils request. Each result goes to PermissionHelper.listener and then to finish,
 * and finish resets PermissionHelper's shared state. On denial, the names denied forever are
 * merged on a background thread into the JSON list in KeyValueStore, which
 * PermissionHelper.request reads on later calls.
 */
package cn.galvivo.permission

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.basics.BaseActivity
import cn.galvivo.permission.bean.PermissionBean
import com.blankj.utilcode.util.CollectionUtils
import app.util.Logger
import com.blankj.utilcode.util.PermissionUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlin.concurrent.thread

import app.util.ActivityInjector
import app.util.JsonUtils
import app.util.KeyValueStore

class CommonPermissionTipsActivity : BaseActivity() {

    var tvTitle: TextView? = null
    var tvContent: TextView? = null
    var recyclerView: RecyclerView? = null
    lateinit var mAdapter: BaseQuickAdapter<PermissionBean, BaseViewHolder>

    override fun isFullScreen(): Boolean {
        return true
    }

    /**
     * Every result path in requestLocalPermission ends here. reset then clears the shared pending
     * list and listener, so the next PermissionHelper.request starts from empty state.
     */
    override fun finish() {
        super.finish()
        PermissionHelper.reset()
    }

    fun requestLocalPermission(permissions: List<PermissionBean>) {
        // An empty list returns before any request, so on this path neither the listener nor
        // finish is called.
        if (CollectionUtils.isEmpty(permissions)) {
            return
        }
        // Builds the vararg array in list order. For example, beans for "CAMERA" then "STORAGE"
        // give ["CAMERA", "STORAGE"].
        val requestPermissions = Array(permissions.size) {
            permissions[it].permission
        }
        refreshView(permissions)
        PermissionUtils.permission(*requestPermissions)
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(granted: List<String>) {
                        PermissionHelper.listener?.onGranted(granted)
                        finish()
                    }

                    // The listener is notified, and the denial recorded, only while the listener
                    // is still set. Logging and finish run in either case.
                    override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                        if (PermissionHelper.listener != null) {
                            PermissionHelper.listener?.onDenied(deniedForever, denied)
                            // 记录被永久拒绝的权限
                            thread {
                                try {
                                    if (deniedForever.size > 0) {

                                        val deniedList = JsonUtils.jsonStringToList(KeyValueStore.getString("permissionsDeniedForever"))

                                        if (deniedList.isNotEmpty()) {
                                            // isNew turns false if any name in deniedForever
                                            // already appears in the stored list, and then nothing
                                            // is added. For example, stored ["CAMERA"] with
                                            // deniedForever ["CAMERA","LOCATION"] leaves the store
                                            // unchanged.
                                            var isNew = true
                                            for (i in deniedForever.indices) {
                                                for (j in deniedList.indices) {
                                                    if (TextUtils.equals(deniedList[j], deniedForever[i])) {
                                                        isNew = false
                                                    }
                                                }
                                            }
                                            if (isNew) {
                                                deniedList.addAll(deniedForever)
                                                KeyValueStore.put("permissionsDeniedForever", JsonUtils.toJson(deniedList))
                                            }
                                        } else {
                                            // When nothing is stored yet, all the names denied
                                            // forever are written as the new list.
                                            deniedList.addAll(deniedForever)
                                            KeyValueStore.put("permissionsDeniedForever", JsonUtils.toJson(deniedList))
                                        }
                                    }
                                } catch (ignore: Throwable) {

                                }
                            }
                        }
                        Logger.logWithTag("PermissionTipsActivity", "onDenied")
                        finish()
                    }
                })
                .request()
    }

    fun initView(intent: Intent) {

        // If the layout has no view with this id, the null-safe calls below skip the layout
        // manager and the adapter.
        recyclerView = findViewById<RecyclerView>(PermissionResIdsA.firstResId)

        if (recyclerView != null) {
            recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        }

        // mAdapter is lateinit, so initView must run before refreshView. onCreate keeps that
        // order.
        mAdapter = CommonPermissionBeanAdapter(mutableListOf())
        recyclerView?.adapter = mAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityInjector.inject(this)
        setContentView(PermissionResIdsB.firstLayoutId)
        val intent = getIntent()
        initView(intent)
        // Reads the list that PermissionHelper.request stored before it launched this activity.
        requestLocalPermission(PermissionHelper.pendingPermissions)
    }


    fun refreshView(permissions: List<PermissionBean>) {
        mAdapter.setList(permissions)
    }
}
