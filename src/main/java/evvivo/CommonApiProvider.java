/*
 * Registers the app's native modules and view controllers with a Hippy engine. getNativeModules
 * builds a new map on each call, keyed by module class. Its values are Providers that construct a
 * module around the engine context when get is called. NativeModule also receives the
 * LocationPermissionHelper given to this provider's constructor, so every NativeModule built from
 * one provider shares that helper. getControllers returns the classes of the view controllers to
 * register.
 */
package evvivo;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.galvivo.evvivo_component.module.LifeCycleModule;
import cn.galvivo.evvivo_component.view.MyCustomViewController;
import cn.galvivo.evvivo_component.view.SvgaViewController;
import cn.galvivo.pgcvideomaker.module_evvivo.activity.LocationPermissionHelper;
import cn.galvivo.pgcvideomaker.module_evvivo.module.AccountModule;
import cn.galvivo.pgcvideomaker.module_evvivo.module.FileModule;
import cn.galvivo.pgcvideomaker.module_evvivo.module.KeyValueModule;
import cn.galvivo.pgcvideomaker.module_evvivo.module.NativeModule;
import cn.galvivo.pgcvideomaker.module_evvivo.module.NetworkModule;
import cn.galvivo.pgcvideomaker.module_evvivo.module.NotificationModule;
import cn.galvivo.pgcvideomaker.module_evvivo.module.TrackModule;
import cn.galvivo.pgcvideomaker.module_evvivo.view.UploadViewController;

/**
 * The app's native modules and view controllers for an Evvivo page; NativeModule reaches the
 * page's host (activity or fragment) through the helper.
 */
public class CommonApiProvider implements HippyAPIProvider {

    private final LocationPermissionHelper helper;

    /**
     * The helper is kept for the provider's whole lifetime and handed to every NativeModule it
     * builds.
     */
    public CommonApiProvider(LocationPermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(
            final HippyEngineContext context) {
        // Keyed by class, so a second put for the same module would replace the first.
        Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> modules = new HashMap<>();
        modules.put(AccountModule.class, () -> new AccountModule(context));
        modules.put(FileModule.class, () -> new FileModule(context));
        modules.put(KeyValueModule.class, () -> new KeyValueModule(context));
        // The lambdas capture context and helper, so each get yields a new instance tied to this
        // engine.
        modules.put(NativeModule.class, () -> new NativeModule(context, helper));
        modules.put(NetworkModule.class, () -> new NetworkModule(context));
        modules.put(NotificationModule.class, () -> new NotificationModule(context));
        modules.put(TrackModule.class, () -> new TrackModule(context));
        modules.put(LifeCycleModule.class, () -> new LifeCycleModule(context));
        return modules;
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        // Only classes are listed; no controller instance is made here.
        List<Class<? extends HippyViewController>> controllers = new ArrayList<>();
        controllers.add(SvgaViewController.class);
        controllers.add(UploadViewController.class);
        controllers.add(MyCustomViewController.class);
        return controllers;
    }
}
