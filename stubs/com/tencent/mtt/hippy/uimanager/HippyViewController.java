// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.uimanager;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;

import java.io.File;

/**
 * Makes the views of one script component and runs the functions script code calls on them; its
 * props are set through the methods marked @HippyControllerProps.
 */
public abstract class HippyViewController<T extends View & HippyViewBase> {
    protected abstract View createViewImpl(Context context);

    /**
     * The view for a component made with initial props; by default the props are not used.
     */
    protected View createViewImpl(Context context, HippyMap initProps) {
        return createViewImpl(context);
    }

    /**
     * Functions the base knows of: none; subclasses handle their own names.
     */
    public void dispatchFunction(T view, String functionName, HippyArray params) {
    }

    public void dispatchFunction(T view, String functionName, HippyArray params, Promise promise) {
    }

    /**
     * A path that script code gives relative to its bundle ("img/a.svga", "./img/a.svga") as a
     * file path beside the module's js file; an absolute path is returned as it is.
     */
    protected String getInnerPath(HippyInstanceContext context, String path) {
        if (path == null || path.startsWith(File.separator) || context == null
                || context.getModuleParams() == null || context.getModuleParams().jsFilePath == null) {
            return path;
        }
        String relative = path.startsWith("./") ? path.substring(2) : path;
        File bundleDir = new File(context.getModuleParams().jsFilePath).getParentFile();
        return new File(bundleDir, relative).getPath();
    }
}
