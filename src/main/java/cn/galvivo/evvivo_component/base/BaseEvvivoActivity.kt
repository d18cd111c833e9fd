/*
 * Runs a Hippy-engine module inside an activity and forwards the activity's lifecycle to the
 * module's JavaScript as named notifications. onCreate inflates the layout, builds the engine and
 * then sets the content view. The engine's init callback starts loadEvvivoModule with the
 * subclass's moduleLoadParams. The load callback attaches the returned root view to
 * evvivoRootContainer and reports success or error to mLoadModuleListener. The module-loaded
 * callback then posts onStart and onResume. Android lifecycle callbacks and EventBus events
 * (LifecycleEvent, RefreshEvvivoEvent) all end in postLifeCycleNotification, which reaches
 * JavaScript through LifeCycleModule.
 */
package cn.galvivo.evvivo_component.base

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import appevent.LifecycleEvent
import cn.galvivo.basics.BaseActivity
import cn.galvivo.evvivo_component.R
import cn.galvivo.evvivo_component.manger.EvvivoManager
import cn.galvivo.evvivo_component.module.LifeCycleModule
import com.blankj.utilcode.util.BarUtils
import cn.galvivo.utils.event.RefreshEvvivoEvent
import com.tencent.mtt.hippy.HippyAPIProvider
import com.tencent.mtt.hippy.HippyEngine
import com.tencent.mtt.hippy.HippyEngine.DebugMode
import com.tencent.mtt.hippy.HippyEngine.EngineInitParams
import com.tencent.mtt.hippy.HippyEngine.EngineInitStatus
import com.tencent.mtt.hippy.HippyEngine.ModuleListener
import com.tencent.mtt.hippy.HippyEngine.ModuleLoadParams
import com.tencent.mtt.hippy.HippyEngine.ModuleLoadStatus
import com.tencent.mtt.hippy.HippyRootView
import com.tencent.mtt.hippy.adapter.thirdparty.HippyThirdPartyAdapter
import com.tencent.mtt.hippy.common.HippyJsException
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase
import org.greenrobot.eventbus.Subscribe
import app.AppContext
import app.util.ImageLoader
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import app.util.Logger
import app.util.StoragePaths

/**
 * Hosts a Evvivo module inside the R.id.fl_root view of the subclass layout. The engine is built in
 * onCreate and rebuilt on RefreshEvvivoEvent.
 */
abstract class BaseEvvivoActivity : BaseActivity() {
    /**
     * Static helpers that the engine callbacks call with the activity passed in explicitly.
     */
    companion object {
        val TAG = "BaseEvvivoActivity"

        private fun onEvvivoEngineInit(
            activity: BaseEvvivoActivity,
            status: EngineInitStatus?,
            msg: String?
        ) {
            // Only STATUS_OK goes on to load the module; any other status is only logged, so no
            // root view is attached and no listener callback fires.
            if (status == EngineInitStatus.STATUS_OK) {
                // mLoadModuleListener is read when this callback runs, so a subclass must assign
                // it before then; if it is still null, every listener callback is skipped.
                activity.loadEvvivoModule(
                    activity.moduleLoadParams, activity.mLoadModuleListener
                )
                Logger.logWithTag(TAG, "evvivo engine init success")
            } else {
                Logger.logEmpty(TAG, "evvivo engine init failed code:$status, msg=$msg")
            }
        }

        private fun onModuleLoaded(
            listener: ModuleLoadListener?,
            activity: BaseEvvivoActivity,
            index: Int,
            modules: List<*>?
        ) {
            listener?.onLoadComplete()

            // The first onStart and onResume are held back by isFirst, so the script receives them
            // here, once the module has loaded.
            activity.postLifeCycleNotification("onStart")
            activity.postLifeCycleNotification("onResume")
        }
    }

    /**
     * Holds the view that loadModule returns; it is replaced on each reload and destroyed before
     * the engine.
     */
    var evvivoRootView: HippyRootView? = null
    /**
     * The fl_root container inside rootView; onLoadCompleted adds the module's root view to it.
     */
    lateinit var evvivoRootContainer: ViewGroup
    lateinit var rootView: View
    /**
     * Assigned in initEvvivoEngine; every member that touches it needs onCreate to have run first.
     */
    lateinit var evvivoEngine: HippyEngine
    var mLoadModuleListener: ModuleLoadListener? = null

    /**
     * Hook that runs before super.onCreate, for setup that must precede the base activity's
     * creation.
     */
    open fun beforeOnCreate() {}

    abstract val moduleLoadParams: ModuleLoadParams

    abstract fun getLayoutId(): Int

    abstract val thirdPartyAdapter: HippyThirdPartyAdapter

    abstract fun createApiProvider(): HippyAPIProvider

    /**
     * onLoadSuccess and onLoadError come from onLoadCompleted, onLoadComplete from the
     * module-loaded callback, and onJsException from script exceptions during loading.
     */
    interface ModuleLoadListener {
        fun onLoadSuccess()

        fun onLoadComplete()
        fun onLoadError(status: ModuleLoadStatus, message: String?)
        fun onJsException(exception: HippyJsException)
    }

    /**
     * Reads the lateinit evvivoEngine, so this is valid only after initEvvivoEngine has run in
     * onCreate.
     */
    open fun <T : HippyNativeModuleBase?> getNativeModule(
        nativeModuleClass: Class<T>?
    ): T {
        return evvivoEngine.engineContext.moduleManager.getNativeModule(nativeModuleClass)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        beforeOnCreate()
        super.onCreate(savedInstanceState)

        setStatusBar()

        // Inflated with no parent so that the same view can be passed to setContentView
        // afterwards.
        rootView = layoutInflater.inflate(getLayoutId(), null, false)
        evvivoRootContainer = rootView.findViewById<ViewGroup>(R.id.fl_root)
        // The engine starts before the view is set. The Evvivo root view is added to
        // evvivoRootContainer later, in onLoadCompleted.
        initEvvivoEngine(this)
        setContentView(rootView)
    }

    override fun onDestroy() {
        // The module is destroyed before the engine that owns it.
        evvivoEngine?.run {
            evvivoRootView?.run {
                destroyModule(evvivoRootView)
            }
            destroyEngine()
        }
        super.onDestroy()
    }

    /**
     * Delivered on the main thread. It acts only when the top page in EvvivoManager has the name
     * pageName2: lifecycleStatus 0 posts onForeground and any other value posts onBackground.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onLifeCycleEvent(event: LifecycleEvent) {
        EvvivoManager.topPage?.run {
            if (name == pageName2) {//只有页面的name和栈顶页面的name一样时，才发送通知
                Logger.logWithTag("EvvivoManger", "topPage: ${name},page: $pageName2,event.lifecycleStatus: ${event.lifecycleStatus}")

                if (event.lifecycleStatus == 0) {
                    postLifeCycleNotification("onForeground")
                } else {
                    postLifeCycleNotification("onBackground")
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Unlike onStart and onResume, onPause is posted on every call.
        postLifeCycleNotification("onPause")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onRefreshEvvivoEvent(event: RefreshEvvivoEvent) {
        evvivoEngine?.run {
            evvivoRootView?.run {
                destroyModule(evvivoRootView)
            }
            destroyEngine()
        }
        // The old module and engine are torn down first. initEvvivoEngine then replaces
        // evvivoEngine, and the module reloads through the init callback.
        initEvvivoEngine(this)
    }

    /**
     * True until the first onResume finishes. On first launch onStart and onResume post nothing,
     * and the module-loaded callback sends them instead. After returning from the background, both
     * are posted here.
     */
    var isFirst = true
    override fun onResume() {
        super.onResume()
        // The engine resumes before the script is notified.
        evvivoEngine?.onEngineResume()
        if (!isFirst) {
            postLifeCycleNotification("onResume")
        }
        isFirst = false
    }

    override fun onStart() {
        super.onStart()
        if (!isFirst) {
            postLifeCycleNotification("onStart")
        }
    }

    override fun onStop() {
        super.onStop()
        // The engine is paused first, then onStop is still posted through
        // postLifeCycleNotification.
        evvivoEngine?.onEnginePause()
        postLifeCycleNotification("onStop")
    }

    /**
     * Each call builds a new engine from a fresh set of parameters and overwrites evvivoEngine.
     * The result comes back asynchronously through onEvvivoEngineInit.
     */
    fun initEvvivoEngine(context: Context) {
        val initParams = EngineInitParams()
        initParams.context = context
        initParams.imageLoader = ImageLoader(context.applicationContext)
        // The debug server is the app's server host with port 38989 appended; it is paired with
        // DebugMode.Dev only in debug builds.
        initParams.debugServerHost = AppContext.getServerHost() + ":38989"
        initParams.debugMode = if (AppContext.isDebug()) DebugMode.Dev else DebugMode.None
        initParams.enableLog = true

        initParams.coreJSFilePath = StoragePaths.evvivoDir + "vendor.android.js"
        initParams.codeCacheTag = "common"

        //设置三方适配器
        initParams.thirdPartyAdapter = thirdPartyAdapter
        initParams.exceptionHandler = ActivityExceptionHandler()

        // The list holds exactly one provider; createApiProvider is called again on every engine
        // init.
        val providers: MutableList<HippyAPIProvider?> = ArrayList<HippyAPIProvider?>()
        providers.add(createApiProvider())
        initParams.providers = providers

        val v8InitParams = HippyEngine.V8InitParams()
        initParams.v8InitParams = v8InitParams

        //创建引擎
        evvivoEngine = HippyEngine.create(initParams)
        //初始化引擎，结果在callback中通知
        evvivoEngine.initEngine { status, msg -> onEvvivoEngineInit(this@BaseEvvivoActivity, status, msg) }
    }

    open fun setStatusBar() {
        // The translucent flag is added and then cleared, so it ends up cleared. The layout then
        // extends under a transparent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT

        //沉浸式状态栏
        BarUtils.setStatusBarLightMode(this, true)
    }

    /**
     * loadModule returns the root view at once and stores it in evvivoRootView; the view is
     * attached to the container only later, in onLoadCompleted.
     */
    fun loadEvvivoModule(
        params: ModuleLoadParams, listener: ModuleLoadListener?
    ) {
        val activity = this
        this.evvivoRootView = evvivoEngine.loadModule(params,
            object : ModuleListener {
                override fun onLoadCompleted(
                    statusCode: ModuleLoadStatus, msg: String?, evvivoRootView: HippyRootView?
                ) {
                    if (evvivoRootView != null) {
                        // Removing the view first means a repeated callback does not add the same
                        // view to this container twice.
                        evvivoRootContainer.removeView(evvivoRootView)
                        evvivoRootContainer.addView(evvivoRootView)
                    }
                    // The view is attached even when loading fails; only the listener callback and
                    // the log differ by status.
                    if (statusCode == ModuleLoadStatus.STATUS_OK) {
                        listener?.onLoadSuccess()
                        Logger.logWithTag(TAG, "loadModule success: ${evvivoRootView?.name}")
                    } else {
                        listener?.onLoadError(statusCode, msg)
                        Logger.logEmpty(TAG, "loadModule failed code:$statusCode, msg=$msg")
                    }
                }

                override fun onLoadCompletedInCurrentThread(
                    statusCode: ModuleLoadStatus?, msg: String?, evvivoRootView: HippyRootView?
                ) {
                    Logger.logWithTag(TAG, "loadModule onLoadCompletedInCurrentThread: ${evvivoRootView?.name}")
                }

                // Returns true after forwarding, whether or not a listener exists.
                override fun onJsException(exception: HippyJsException): Boolean {
                    listener?.onJsException(exception)
                    return true
                }
            }
        ) { index, modules ->
            onModuleLoaded(listener, activity, index, modules)
        }
    }

    override fun useEventBus() = true

    /**
     * Nothing is posted while a permission request is in progress and fine location is not yet
     * granted. Otherwise eventName is wrapped as JSON; for example "onPause" becomes
     * {"name":"onPause"}.
     */
    fun postLifeCycleNotification(eventName: String) {
        if (AppContext.isRequestingPermission() && ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {//当前正在请求权限，且他还没有获取到定位权限
            return
        }
        // This reads the lateinit engine, so it would throw if called before onCreate; if the
        // module lookup returns null, the event is dropped.
        val lifeCycleModule = getNativeModule(LifeCycleModule::class.java)
        if (lifeCycleModule != null) {
            val obj = JSONObject()
            obj.put("name", eventName)
            lifeCycleModule.postJsNotification(obj)
        }
    }
}
