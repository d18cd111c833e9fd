/*
 * Holds the Application in a lateinit field, so getApplication, getAppContext and isDebug throw if
 * called before init. The handler, the permission flag, getServerHost and getDeviceId do not
 * depend on it.
 */
package app

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.util.KeyValueStore
import java.util.UUID

/**
 * App-wide context, main-thread handler and flags. The Application hands itself over with [init]
 * in its onCreate, before anything else reads the context.
 */
object AppContext {
    private lateinit var app: Application
    /**
     * Built when the object is first touched, always on the main looper, so anything posted to it
     * runs on the UI thread whatever thread posts it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Set while a runtime permission request (the system dialog) is running, so the script pages
    // drop the lifecycle events it causes.
    @Volatile
    private var requestingPermission = false

    fun init(application: Application) {
        app = application
    }

    fun getApplication(): Application = app

    fun getAppContext(): Context = app.applicationContext

    fun getMainHandler(): Handler = mainHandler

    fun isRequestingPermission(): Boolean = requestingPermission

    fun setRequestingPermission(requesting: Boolean) {
        requestingPermission = requesting
    }

    // A debuggable build of the app.
    fun isDebug(): Boolean = (app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    // The host of the API server that SettingsManager keeps under "colorv_domain".
    fun getServerHost(): String = Uri.parse(KeyValueStore.getString("colorv_domain")).host ?: ""

    // The device id kept under "device_id"; made once and kept when none is stored yet.
    @Synchronized
    fun getDeviceId(): String {
        var id = KeyValueStore.getString("device_id")
        // The method is synchronized around this check, so two threads asking at the same time
        // cannot store two different ids. After the first store, the same id comes back on every
        // call.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            KeyValueStore.put("device_id", id)
        }
        return id
    }
}
