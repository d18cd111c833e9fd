/*
 * Binds the SvgaView component to the Hippy framework: it creates SvgaView instances, maps
 * component props onto them and turns named function calls from script into player actions. Calls
 * with a promise start loading by URL, file path or base64 data URI. Calls without one control
 * playback.
 */
package cn.galvivo.evvivo_component.view;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import app.util.Logger;

/**
 * Registers this controller under the component name "SvgaView".
 */
@HippyController(name = "SvgaView")
public class SvgaViewController extends HippyViewController<SvgaView> {
    
    @Override
    public View createViewImpl(Context context) {
        Logger.logWithTag("SvgaViewController", "createViewImpl");
        return new SvgaView(context);
    }

    /**
     * Creates the view and, when props are given, hands them to the view; a null map leaves the
     * view's empty default in place.
     */
    @Override
    public SvgaView createViewImpl(Context context, HippyMap iniProps) {
        Logger.logWithTag("SvgaViewController", "createViewImpl initProps");
        SvgaView realView = new SvgaView(context);
        /* props transformation */
        if (null != iniProps) {
            realView.setInitProps(iniProps);
        }
        return realView;
    }
    
    // 属性部分
    @HippyControllerProps(name = "onFinished", defaultType = HippyControllerProps.BOOLEAN)
    public void onFinished(SvgaView view, boolean onFinished) {
        // Only logs the value; onFrameChanged, onPercentageChanged, clearsAfterStop, contentMode
        // and reverse are handled the same way and leave the view unchanged.
        Logger.logWithTag("SvgaViewController", "onFinished " + onFinished);
    }

    @HippyControllerProps(name = "onFrameChanged", defaultType = HippyControllerProps.BOOLEAN)
    public void onFrameChanged(SvgaView view, boolean onFrameChanged) {
        Logger.logWithTag("SvgaViewController", "onFrameChanged " + onFrameChanged);
    }

    @HippyControllerProps(name = "onPercentageChanged", defaultType = HippyControllerProps.BOOLEAN)
    public void onPercentageChanged(SvgaView view, boolean onPercentageChanged) {
        Logger.logWithTag("SvgaViewController", "onPercentageChanged " + onPercentageChanged);
    }

    @HippyControllerProps(name = "clearsAfterStop", defaultType = HippyControllerProps.BOOLEAN)
    public void setClearsAfterStop(SvgaView view, boolean clearsAfterStop) {
        Logger.logWithTag("SvgaViewController", "clearsAfterStop " + clearsAfterStop);
    }
    
    @HippyControllerProps(name = "contentMode", defaultType = HippyControllerProps.NUMBER)
    public void setConTentMode(SvgaView view, int mode) {
        Logger.logWithTag("SvgaViewController", "contentMode " + mode);
    }
    
    @HippyControllerProps(name = "loopCount", defaultType = HippyControllerProps.NUMBER)
    public void setLoopCount(SvgaView view, int loopCount) {
        // The only prop here that changes the view: it sets how many loops later playback uses.
        view.setLoopCount(loopCount);
    }
    
    @HippyControllerProps(name = "reverse", defaultType = HippyControllerProps.BOOLEAN)
    public void setReverse(SvgaView view, boolean reverse) {
        Logger.logWithTag("SvgaViewController", "setReverse " + reverse);
    }

    // 函数部分
    @Override
    public void dispatchFunction(SvgaView view, String functionName, HippyArray param) {
        // The base class runs first; names not in the switch get only that call and the log line.
        super.dispatchFunction(view, functionName, param);
        Logger.logWithTag("SvgaViewController", "dispatchFunction, view = " + view + ", functionName = " + functionName + ", param = " + param);
        // Each case maps straight to the SVGAImageView method of the same name.
        switch (functionName) {
            case "stopAnimation":
                view.stopAnimation();
                break;
            case "startAnimation":
                view.startAnimation();
                break;
            case "pauseAnimation":
                view.pauseAnimation();
                break;
            case "clear":
                view.clear();
                break;
        }
    }

    @Override
    public void dispatchFunction(SvgaView view, String functionName, HippyArray param, Promise promise) {
        // Load requests go here because each resolves the promise from the view's loader callback.
        super.dispatchFunction(view, functionName, param, promise);
        Logger.logWithTag("SvgaViewController", "dispatchFunction, view = " + view + ", functionName = " + functionName + ", param = " + param);
        switch (functionName) {
            case "playWithUrl":
                // The URL is taken from the first argument.
                view.playUrl(param.getString(0), promise);
                break;
            case "playWithPath":
                String path = param.getString(0);
                // A "data:" value is treated as a base64 data URI; any other value is passed
                // through getInnerPath with the view's context, which must be a
                // HippyInstanceContext for the cast to succeed.
                if(path.startsWith("data:")) {
                    // base64
                    int index = path.indexOf(";base64,");
                    // If the marker is absent, nothing is played.
                    if(index >= 0) {
                        // 8 is the length of ";base64,", so "data:x;base64,QUJD" gives "QUJD".
                        String base64 = path.substring(index + 8);
                        view.playBase64(base64, promise);
                    }
                } else {
                    // filePath
                    view.playPath(getInnerPath((HippyInstanceContext)view.getContext(), path), promise);
                }
                break;
        }
    }

}
