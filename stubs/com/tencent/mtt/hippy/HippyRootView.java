// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy;

import android.widget.FrameLayout;

import java.util.List;

/**
 * The root view of a loaded module (its name is the component name). Script views would go in it;
 * this engine runs no script, so it stays empty.
 */
public class HippyRootView extends FrameLayout {

    /**
     * Told when a module has loaded: the load time in ms and the load stages.
     */
    public interface OnLoadCompleteListener {
        void onLoadComplete(int loadTime, List<?> loadEvents);
    }

    private final HippyEngine.ModuleLoadParams loadParams;

    public HippyRootView(HippyInstanceContext context, HippyEngine.ModuleLoadParams loadParams) {
        super(context);
        this.loadParams = loadParams;
    }

    public String getName() {
        return loadParams.componentName;
    }
}
