/*
 * Runs a Hippy-engine module inside a fragment and forwards lifecycle and visibility changes to
 * the script. onCreateView tears down any previous engine and builds a new one. A successful init
 * sets engineInitOk and loads the module with params from createLoadParams, passing the fragment
 * itself as the listener. onLoadCompleted attaches the root view to rootContainer, and the
 * module-loaded callback posts onStart and onResume. postLifeCycleEvent forwards an event only
 * when the engine is ready, setUserVisibleHint has marked the fragment visible, and no permission
 * request is running.
 */
package cn.galvivo.evvivo_component.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import appevent.LifecycleEvent
import cn.galvivo.basics.BaseFragment
import cn.galvivo.evvivo_component.R
import cn.galvivo.evvivo_component.manger.EvvivoManager
import cn.galvivo.evvivo_component.module.LifeCycleModule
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
 * The fragment is its own ModuleLoadListener, passed in from onEvvivoEngineInit.
 */
abstract class BaseEvvivoFragment : BaseFragment(), BaseEvvivoActivity.ModuleLoadListener {
    /**
     * Static helpers that the engine callbacks call with the fragment passed in explicitly.
     */
    companion object {
        const val TAG = "BaseEvvivoFragment"

        private fun onEvvivoEngineInit(
            fragment: BaseEvvivoFragment,
            status: EngineInitStatus?,
            msg: String?
        ) {
            if (status == EngineInitStatus.STATUS_OK) {
                // Set only on a successful init and reset when the engine is replaced;
                // postLifeCycleEvent drops everything until it is true.
                fragment.engineInitOk = true
                // createLoadParams runs again on every successful init, so each new engine gets
                // freshly built params.
                fragment.loadEvvivoModule(fragment.createLoadParams(), fragment)
                Logger.logWithTag(TAG, "evvivo engine init success")
            } else {
                Logger.logEmpty(TAG, "evvivo engine init failed code:$status, msg=$msg")
            }
        }

        private fun onModuleLoaded(
            listener: BaseEvvivoActivity.ModuleLoadListener?,
            fragment: BaseEvvivoFragment,
            index: Int,
            modules: List<*>?
        ) {
            listener?.onLoadComplete()

            // These pass the gates in postLifeCycleEvent only if the fragment is already marked
            // visible; otherwise they are dropped.
            fragment.postLifeCycleEvent("onStart")
            fragment.postLifeCycleEvent("onResume")
        }
    }

    /**
     * Assigned in onAttach; the getContext override returns it and throws before onAttach has run.
     */
    lateinit var attachedContext: Context
    override fun getContext(): Context = attachedContext

    override fun useEventBus() = true

    /**
     * It must be inflated before onLoadCompleted runs, because that callback adds the root view to
     * it.
     */
    private lateinit var rootContainer: ViewGroup
    private lateinit var evvivoEngine: HippyEngine
    var evvivoRootView: HippyRootView? = null

    /**
     * Only setUserVisibleHint sets this. With the default false, every lifecycle event is dropped
     * until a hint of true arrives.
     */
    var visibleToUser = false
    var engineInitOk = false
    /**
     * Gates only the onResume posted from onResume, not the one posted after the module loads.
     */
    var resumeEventEnabled = true

    abstract fun createLoadParams(): ModuleLoadParams

    abstract fun createThirdPartyAdapter(): HippyThirdPartyAdapter

    abstract fun createApiProvider(): HippyAPIProvider

    /**
     * Reads the lateinit engine, so it is valid only after initEvvivoEngine has run.
     */
    open fun <T : HippyNativeModuleBase?> getModule(
        nativeModuleClass: Class<T>?
    ): T {
        return evvivoEngine.engineContext.moduleManager.getNativeModule(nativeModuleClass)
    }

    /**
     * The same configuration as the activity version, but it reads the fragment's attached context
     * and builds a new third-party adapter and exception handler on each call.
     */
    fun initEvvivoEngine() {
        val initParams = EngineInitParams()
        initParams.context = getContext()
        initParams.imageLoader = ImageLoader(getContext().applicationContext)
        initParams.debugServerHost = AppContext.getServerHost() + ":38989"
        initParams.debugMode = if (AppContext.isDebug()) DebugMode.Dev else DebugMode.None
        initParams.enableLog = true

        initParams.coreJSFilePath = StoragePaths.evvivoDir + "vendor.android.js"
        initParams.codeCacheTag = "common"

        //设置三方适配器
        initParams.thirdPartyAdapter = createThirdPartyAdapter()
        // 异常处理
        initParams.exceptionHandler = FragmentExceptionHandler()

        val providers: MutableList<HippyAPIProvider?> = ArrayList<HippyAPIProvider?>()
        providers.add(createApiProvider())
        initParams.providers = providers

        val v8InitParams = HippyEngine.V8InitParams()
        initParams.v8InitParams = v8InitParams

        //创建引擎
        evvivoEngine = HippyEngine.create(initParams)
        //初始化引擎，结果在callback中通知
        evvivoEngine.initEngine { status, msg -> onEvvivoEngineInit(this@BaseEvvivoFragment, status, msg) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // initEvvivoEngine reads getContext(), so it depends on onAttach having run. A new engine
        // is created on every onCreateView, after the previous one is torn down.
        if (this::evvivoEngine.isInitialized) {
            engineInitOk = false
            evvivoRootView?.run {
                evvivoEngine.destroyModule(evvivoRootView)
            }
            evvivoEngine.destroyEngine()
        }
        initEvvivoEngine()

        // Inflated without a parent; the Evvivo root view is added to it in onLoadCompleted.
        rootContainer = layoutInflater.inflate(R.layout.fragment_base_evvivo, null, false) as ViewGroup

        return rootContainer
    }

    /**
     * The base class is destroyed first, then the module, then the engine that owns it.
     */
    override fun onDestroy() {
        super.onDestroy()
        evvivoRootView?.run{
            evvivoEngine.destroyModule(evvivoRootView)
        }
        evvivoEngine?.run{
            destroyEngine()
        }
    }

    /**
     * Delivered on the main thread. It acts only when the top page's name equals pageName: status
     * 0 posts onForeground and anything else posts onBackground.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onLifeCycleEvent(event: LifecycleEvent) {
        EvvivoManager.topPage?.run {
            if (name == pageName) {//只有页面的name和栈顶页面的name一样时，才发送通知
                Logger.logWithTag("EvvivoManger", "topPage: ${name},page: $pageName,event.lifecycleStatus: ${event.lifecycleStatus}")
                if (event.lifecycleStatus == 0) {
                    postLifeCycleEvent("onForeground")
                } else {
                    postLifeCycleEvent("onBackground")
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Goes through the same gates as every event, so a hidden fragment posts no onPause.
        postLifeCycleEvent("onPause")
    }

    /**
     * Delivered on the main thread. The reload order is the same as in onCreateView: module, flag,
     * engine, then a new init.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onRefreshEvvivoEvent(event: RefreshEvvivoEvent) {
        evvivoRootView?.run {
            evvivoEngine.destroyModule(evvivoRootView)
        }
        // Tears down the old module and engine before creating a new one; engineInitOk is cleared
        // until the new engine reports a successful init.
        engineInitOk = false
        evvivoEngine?.destroyEngine()
        initEvvivoEngine()
    }

    /**
     * True until the first onResume finishes. On first show onStart and onResume post nothing
     * here, and the module-loaded callback sends them. Later resumes post onStart, then onResume
     * if resumeEventEnabled is set.
     */
    var first = true
    override fun onResume() {
        super.onResume()
        // The engine resumes whether or not any event is posted.
        evvivoEngine.onEngineResume()
        if (!first) {
            if (resumeEventEnabled) postLifeCycleEvent("onResume")
        }
        first = false
    }

    override fun onStart() {
        super.onStart()
        if (!first) {
            postLifeCycleEvent("onStart")
        }
    }

    override fun onStop() {
        super.onStop()
        // The engine is paused before onStop is posted.
        evvivoEngine.onEnginePause()
        postLifeCycleEvent("onStop")
    }

    /**
     * The fragment passes itself as the listener, so it receives the load callbacks through its
     * own ModuleLoadListener methods.
     */
    fun loadEvvivoModule(params: ModuleLoadParams, listener: BaseEvvivoActivity.ModuleLoadListener?) {
        val fragment = this
        evvivoRootView = evvivoEngine.loadModule( params,
            object : ModuleListener {
                override fun onLoadCompleted(
                    statusCode: ModuleLoadStatus, msg: String?, evvivoRootView: HippyRootView?
                ) {
                    if (evvivoRootView != null) {
                        rootContainer.removeView(evvivoRootView)
                        rootContainer.addView(evvivoRootView)
                    }
                    // The identity comparison on an enum constant behaves the same as ==.
                    if (statusCode === ModuleLoadStatus.STATUS_OK) {
                        listener?.onLoadSuccess()
                        Logger.logWithTag(TAG, "loadModule success: ${evvivoRootView?.name}")
                    } else {
                        // The root view was already attached above, even on failure.
                        listener?.onLoadError(statusCode, msg)
                        Logger.logEmpty(TAG, "loadModule failed code:$statusCode, msg=$msg")
                    }
                }

                override fun onLoadCompletedInCurrentThread(
                    statusCode: ModuleLoadStatus?, msg: String?, evvivoRootView: HippyRootView?
                ) {
                    Logger.logWithTag(BaseEvvivoActivity.TAG, "loadModule onLoadCompletedInCurrentThread: ${evvivoRootView?.name}")
                }

                override fun onJsException(exception: HippyJsException): Boolean {
                    listener?.onJsException(exception)
                    // Returns true after forwarding, whether or not a listener exists.
                    return true
                }
            }
        ) { index, modules ->
            onModuleLoaded(listener, fragment, index, modules)
        }
    }

    /**
     * The log line is written even for events that the gates then drop. Unlike the activity
     * version, any permission request in progress blocks the event, whatever the location
     * permission state.
     */
    fun postLifeCycleEvent(eventName: String) {
        Logger.logWithTag(TAG, "postLifeCycleEvent start: $eventName,isEngineInitOk: ${engineInitOk},isVisibleToUser: ${visibleToUser},GlobalContext.isPermissioning:  ${AppContext.isRequestingPermission()}")
        if (!engineInitOk) {
            return
        }
        if (!visibleToUser) {
            return
        }
        if (AppContext.isRequestingPermission()) {
            return
        }
        // If the module lookup returns null, the event is dropped silently.
        val lifeCycleModule = getModule(LifeCycleModule::class.java)
        if (lifeCycleModule != null) {
            val obj = JSONObject()
            obj.put("name", eventName)
            lifeCycleModule.postJsNotification(obj)

        }
    }

    /**
     * The flag is stored before super is called. A value of true also posts onVisible, while false
     * only updates the flag, so later lifecycle events are dropped until the fragment is visible
     * again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        this.visibleToUser = isVisibleToUser
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            postLifeCycleEvent("onVisible")
        }
    }
}
