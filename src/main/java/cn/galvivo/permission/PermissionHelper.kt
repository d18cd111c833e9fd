/*
 * Holds the shared state for one permission request: the beans still to grant and the caller's
 * callback. request first drops any permissions that are already granted. If none remain it
 * answers at once. Otherwise it either launches CommonPermissionTipsActivity, which reads
 * pendingPermissions and listener, or shows a toast when a remaining permission matches a name
 * stored as denied forever. That denied list is kept as JSON in KeyValueStore under
 * "permissionsDeniedForever", and removeDuplicateDeniedPermissions cleans its duplicates once.
 * reset, called from the activity's finish, clears both fields.
 */
package cn.galvivo.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import cn.galvivo.permission.bean.PermissionBean
import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.PermissionUtils

import com.blankj.utilcode.constant.PermissionConstants

import app.util.JsonUtils
import app.util.KeyValueStore
import app.util.Logger
import util.ToastUtils2

object PermissionHelper {

    private val TAG: String = "PermissionHelper"
    /**
     * Only request replaces this list, and reset empties it in place.
     */
    var pendingPermissions: MutableList<PermissionBean> = mutableListOf()
        private set
    /**
     * Each request overwrites this field. A second request made before reset replaces the first
     * caller's callback.
     */
    var listener: PermissionCallback? = null
        private set

    fun reset() {
        pendingPermissions.clear()
        listener = null
    }

    fun startTipsActivity(context: Context?) {
        val startIntent = Intent(context, CommonPermissionTipsActivity::class.java)
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
        // context. A null context means nothing is started.
        if (context !is Activity) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context?.startActivity(startIntent)
    }

    /**
     * permissionList is changed in place: granted entries are removed, and the same list object
     * becomes pendingPermissions.
     */
    fun request(context: Context, permissionList: MutableList<PermissionBean>, listener: PermissionCallback) {

        this.listener = listener

        // Empty input is reported as granted with an empty list, and no activity opens.
        if (CollectionUtils.isEmpty(permissionList)) {
            this.listener?.onGranted(mutableListOf())
            return
        }

        Logger.logWithTag(TAG, "permissions: ${permissionList.size}")
        removeDuplicateDeniedPermissions()
        var delPermissions: MutableList<String> = mutableListOf()
        // The loop walks backwards so that removeAt(i) never shifts an index still to visit. For
        // example, with size 3, removing index 2 and then index 0 leaves index 1 valid.
        // delPermissions therefore holds the names in reverse order.
        for (i in permissionList.size - 1 downTo 0) {
            val permissionBean: PermissionBean = permissionList[i]
            val permission: String = permissionBean.permission
            val isGranted: Boolean = PermissionUtils.isGranted(permission)
            if (isGranted) {
                Logger.logWithTag(TAG, "permissions add : $i + $permission")
                delPermissions.add(permission)
                permissionList.removeAt(i)
            }
        }
        Logger.logWithTag(TAG, "permissions: ${permissionList.size}")
        // When every permission was already granted, the listener receives the names that were
        // removed.
        if (permissionList.size == 0) {
            if (this.listener != null) {
                this.listener?.onGranted(delPermissions)
                return
            }
        }
        pendingPermissions = permissionList
        try {
            val deniedString: String? = KeyValueStore.getString("permissionsDeniedForever")
            if (deniedString != null && deniedString.isNotEmpty()) {
                val deniedList: MutableList<String> = JsonUtils.jsonStringToList(deniedString)
                if (deniedList.isNotEmpty() && !permissionList.isEmpty()) {
                    var isShowDefaultDialog = true
                    // Each stored name is compared with the first Android permission that
                    // PermissionConstants.getPermissions gives for each remaining group. Any match
                    // switches the tips activity off.
                    for (i in deniedList.indices) {
                        for (j in permissionList.indices) {
                            val temp = PermissionConstants.getPermissions(permissionList[j].permission)
                            if (temp.isNotEmpty()) {
                                if (TextUtils.equals(deniedList[i], temp[0])) {
                                    isShowDefaultDialog = false
                                }
                            }
                        }
                    }
                    if (isShowDefaultDialog) {
                        startTipsActivity(context)
                    } else {
                        // Joins the labels for LOCATION, STORAGE, MICROPHONE and CAMERA in list
                        // order, and any other name adds nothing. On this path the listener is not
                        // called and pendingPermissions stays set until reset or the next request.
                        val tipsStr: StringBuffer = StringBuffer()
                        for (i in 0 until permissionList.size) {
                            when (permissionList[i].permission) {
                                "LOCATION" -> tipsStr.append("位置")
                                "STORAGE" -> tipsStr.append("存储")
                                "MICROPHONE" -> tipsStr.append("麦克风")
                                "CAMERA" -> tipsStr.append("相机")
                            }
                        }
                        ToastUtils2.showShort("请在设置中授予${tipsStr}权限")
                    }
                } else {
                    startTipsActivity(context)
                }
            } else {
                startTipsActivity(context)
            }
        } catch (ignore: Exception) {
            // Any exception while reading or parsing the stored list falls back to showing the
            // tips activity.
            startTipsActivity(context)
        }
    }

    /**
     * 为了去除重复的元素
     */
    fun removeDuplicateDeniedPermissions() {
        // The "isRunDuplicateMethod" flag is set after the first pass, so later calls skip the
        // cleanup.
        val isRun: Boolean = KeyValueStore.getBool("isRunDuplicateMethod")
        if (!isRun) {
            val deniedString: String? = KeyValueStore.getString("permissionsDeniedForever")
            var deniedList: MutableList<String> = JsonUtils.jsonStringToList(deniedString)
            // distinct keeps first occurrences in order, so ["CAMERA","LOCATION","CAMERA"] becomes
            // ["CAMERA","LOCATION"]. An empty result is not written, but the flag is still set.
            val newList: List<String> = deniedList.distinct()
            if (newList.isNotEmpty()) {
                KeyValueStore.put("permissionsDeniedForever", JsonUtils.toJson(newList))
            }
            KeyValueStore.put("isRunDuplicateMethod", true)
        }
    }

    /**
     * 权限申请
     */
    interface PermissionCallback {
        // 授权了的
        fun onGranted(permissionsGranted: List<String>)

        // 永久拒绝的 ， 拒绝的
        fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>)
    }

}
