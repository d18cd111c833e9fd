// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.modules;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds an engine's native modules (made on first use from the providers' factories) and its
 * script modules (one instance per class).
 */
public class HippyModuleManager {
    private final HippyEngineContext context;
    private final Map<Class<?>, Provider<? extends HippyNativeModuleBase>> nativeProviders = new HashMap<>();
    private final Map<Class<?>, HippyNativeModuleBase> nativeModules = new HashMap<>();
    private final Map<Class<?>, Object> javaScriptModules = new HashMap<>();

    public HippyModuleManager(HippyEngineContext context) {
        this.context = context;
    }

    /**
     * Registers the native modules of each provider; a later provider wins for the same class.
     */
    public synchronized void addModules(List<HippyAPIProvider> providers) {
        if (providers == null) {
            return;
        }
        for (HippyAPIProvider provider : providers) {
            if (provider == null) {
                continue;
            }
            Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> modules =
                    provider.getNativeModules(context);
            if (modules != null) {
                nativeProviders.putAll(modules);
            }
        }
    }

    /**
     * The module of that class, made on the first call; null if no provider registered it.
     */
    public synchronized <T extends HippyNativeModuleBase> T getNativeModule(Class<T> moduleClass) {
        HippyNativeModuleBase module = nativeModules.get(moduleClass);
        if (module == null) {
            Provider<? extends HippyNativeModuleBase> provider = nativeProviders.get(moduleClass);
            if (provider == null) {
                return null;
            }
            module = provider.get();
            nativeModules.put(moduleClass, module);
        }
        return moduleClass.cast(module);
    }

    /**
     * The script module of that class (e.g. EventDispatcher), one instance per engine.
     */
    public synchronized <T> T getJavaScriptModule(Class<T> moduleClass) {
        Object module = javaScriptModules.get(moduleClass);
        if (module == null) {
            try {
                module = moduleClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not a script module: " + moduleClass, e);
            }
            javaScriptModules.put(moduleClass, module);
        }
        return moduleClass.cast(module);
    }

    /**
     * Drops the native modules made so far; the registrations and the script modules (with the
     * events they carried) stay.
     */
    public synchronized void destroy() {
        nativeModules.clear();
    }
}
