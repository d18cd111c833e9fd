// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.adapter.thirdparty.HippyThirdPartyAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.common.HippyMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The engine that runs script pages. This one runs no script: init registers the providers'
 * native modules, and a loaded module is an empty root view. Results are reported on the main
 * looper, as the app expects.
 */
public class HippyEngine {

    public enum DebugMode {
        None, Dev
    }

    public enum EngineInitStatus {
        STATUS_OK
    }

    public enum ModuleLoadStatus {
        STATUS_OK,
        /** loadModule on an engine that was not initialized, or was destroyed */
        STATUS_ENGINE_UNINIT
    }

    public enum EngineState {
        UNINIT, INITING, INITED, DESTROYED
    }

    public static class V8InitParams {
    }

    public static class EngineInitParams {
        public Context context;
        public HippyImageLoader imageLoader;
        public String debugServerHost;
        public DebugMode debugMode = DebugMode.None;
        public boolean enableLog;
        public String coreJSFilePath;
        public String codeCacheTag;
        public HippyThirdPartyAdapter thirdPartyAdapter;
        public HippyExceptionHandlerAdapter exceptionHandler;
        public List<HippyAPIProvider> providers;
        public V8InitParams v8InitParams;
    }

    public static class ModuleLoadParams {
        public Context context;
        public String componentName;
        public String codeCacheTag;
        public String jsFilePath;
        public HippyMap jsParams;
    }

    public interface EngineListener {
        void onInitialized(EngineInitStatus statusCode, String msg);
    }

    public interface ModuleListener {
        void onLoadCompleted(ModuleLoadStatus statusCode, String msg, HippyRootView root);

        void onLoadCompletedInCurrentThread(ModuleLoadStatus statusCode, String msg, HippyRootView root);

        boolean onJsException(HippyJsException exception);
    }

    private final EngineInitParams initParams;
    private final HippyEngineContext engineContext = new HippyEngineContext();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<HippyRootView> rootViews = new ArrayList<>();
    private volatile EngineState state = EngineState.UNINIT;

    protected HippyEngine(EngineInitParams params) {
        initParams = params;
    }

    public static HippyEngine create(EngineInitParams params) {
        return new HippyEngine(params);
    }

    /**
     * Registers the providers' native modules, then reports STATUS_OK on the main looper (unless
     * the engine is destroyed before that).
     */
    public void initEngine(EngineListener listener) {
        // Unlike Hippy, which starts a script runtime and loads the core bundle from
        // coreJSFilePath, this stub starts nothing and reads neither coreJSFilePath nor the debug
        // settings; registering the native modules is the only work done before STATUS_OK.
        state = EngineState.INITING;
        engineContext.getModuleManager().addModules(initParams.providers);
        mainHandler.post(() -> {
            if (state == EngineState.DESTROYED) {
                return;
            }
            state = EngineState.INITED;
            if (listener != null) {
                listener.onInitialized(EngineInitStatus.STATUS_OK, "");
            }
        });
    }

    /**
     * Makes the module's root view and returns it; the listener hears of it in the calling thread
     * and then on the main looper, and the complete listener after that.
     */
    public HippyRootView loadModule(ModuleLoadParams params, ModuleListener listener,
                                    HippyRootView.OnLoadCompleteListener onLoadCompleteListener) {
        long start = SystemClock.elapsedRealtime();
        if (state != EngineState.INITED) {
            if (listener != null) {
                mainHandler.post(() -> listener.onLoadCompleted(ModuleLoadStatus.STATUS_ENGINE_UNINIT,
                        "engine state " + state, null));
            }
            return null;
        }
        // No script runs here: jsFilePath is never read and no component is started, unlike Hippy,
        // which runs the module's bundle to fill the root view.
        Context base = params.context != null ? params.context : initParams.context;
        HippyRootView root = new HippyRootView(new HippyInstanceContext(base, params), params);
        rootViews.add(root);
        if (listener != null) {
            listener.onLoadCompletedInCurrentThread(ModuleLoadStatus.STATUS_OK, "", root);
        }
        mainHandler.post(() -> {
            if (!rootViews.contains(root)) {
                return;
            }
            if (listener != null) {
                listener.onLoadCompleted(ModuleLoadStatus.STATUS_OK, "", root);
            }
            if (onLoadCompleteListener != null) {
                // no script stages run here: the list of load stages is empty
                onLoadCompleteListener.onLoadComplete((int) (SystemClock.elapsedRealtime() - start),
                        Collections.emptyList());
            }
        });
        return root;
    }

    /**
     * Removes the module's views and takes its root view out of its parent.
     */
    public void destroyModule(HippyRootView root) {
        if (root == null) {
            return;
        }
        rootViews.remove(root);
        root.removeAllViews();
        ViewParent parent = root.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(root);
        }
    }

    /**
     * Destroys every module still loaded and drops the native modules.
     */
    public void destroyEngine() {
        for (HippyRootView root : new ArrayList<>(rootViews)) {
            destroyModule(root);
        }
        engineContext.getModuleManager().destroy();
        state = EngineState.DESTROYED;
    }

    // no script runs here, so there is nothing to pause or resume
    public void onEnginePause() {
    }

    public void onEngineResume() {
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }
}
