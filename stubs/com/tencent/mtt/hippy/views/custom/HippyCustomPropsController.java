// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.views.custom;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.hippy.uimanager.HippyViewController;

/**
 * A controller of props only: its @HippyControllerProps setters apply to views that other
 * controllers make, so it makes no view of its own.
 */
@SuppressWarnings("rawtypes")
public class HippyCustomPropsController extends HippyViewController {

    @Override
    protected View createViewImpl(Context context) {
        return null;
    }
}
