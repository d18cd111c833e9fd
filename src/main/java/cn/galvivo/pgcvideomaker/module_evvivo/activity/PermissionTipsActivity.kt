/*
 * Asks for fine location on behalf of an Evvivo host activity or fragment and hands the outcome
 * back to it. A host stored through prepareForActivity or prepareForFragment must be in place
 * before the result arrives, or nobody is told. onCreate marks the tip as shown, then either
 * requests the permission or reports success at once. Both paths end in getLocation, which calls
 * the host back and finishes. onDestroy clears both stored hosts, so each launch needs a fresh
 * prepare call.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.activity

import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.galvivo.basics.BaseActivity
import app.evvivo.EvvivoLayoutRes
import app.AppContext
import app.util.KeyValueStore

/**
 * Full-screen activity that asks for fine location once and reports the result to whichever Evvivo
 * host was registered through the companion setters, then closes.
 */
class PermissionTipsActivity : BaseActivity() {
    override fun isFullScreen(): Boolean {
        return true
    }

    /**
     * Only the activity is told when both hosts are set, and the result is dropped when neither
     * is; the screen finishes in every case.
     */
    fun getLocation(granted: Boolean) {
        if (activity != null) {
            activity!!.getLocation(granted)
        } else if (fragment != null) {
            fragment!!.requestLocation(granted)
        }
        finish()
    }

    fun requestLocationPermission() {
        // 0 is PackageManager.PERMISSION_GRANTED. If the permission is already held, no request is
        // made and getLocation is called directly with a granted result.
        if (ContextCompat.checkSelfPermission(
                this,
                "android.permission.ACCESS_FINE_LOCATION"
            ) != 0
        ) {
            // This flag is cleared in onRequestPermissionsResult once the answer for request code
            // 1001 comes back.
            AppContext.setRequestingPermission(true)
            ActivityCompat.requestPermissions(
                this,
                arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                1001
            )
        } else {
            getLocation(true)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(EvvivoLayoutRes.activity_permission_tips)
        KeyValueStore.put("permission_tip", true)
        requestLocationPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        activity = null
        fragment = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != 1001) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        AppContext.setRequestingPermission(false)
        // An empty grantResults counts as a denial, and any denial also stores
        // is_confused_location before the host is told.
        if (grantResults.size <= 0 || grantResults[0] != 0) {
            KeyValueStore.put("is_confused_location", true)
            getLocation(false)
        } else {
            getLocation(true)
        }
    }

    companion object {
        private var activity: EvvivoCommonActivity? = null
        private var fragment: EvvivoCommonFragment? = null
        fun prepareForActivity(evvivoCommonActivity: EvvivoCommonActivity?) {
            activity = evvivoCommonActivity
        }

        fun prepareForFragment(evvivoCommonFragment: EvvivoCommonFragment?) {
            fragment = evvivoCommonFragment
        }
    }
}
