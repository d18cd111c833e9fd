/*
 * Hosts a blurred view for the Hippy UI layer on the same ColorvBlurImageView base as
 * BlurImageView, but exposes only the blur-edge prop and the image source. Touch events reach both
 * the base view and an optional gesture dispatcher.
 */
package blurview;

import android.content.Context;
import android.view.MotionEvent;

import cn.galvivo.ui.ColorvBlurImageView;

import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;

import app.util.Logger;

/**
 * Evvivo view that shows a blurred view.
 */
public class BlurView extends ColorvBlurImageView implements HippyViewBase {
    public BlurView(Context context) {
        super(context);
    }

    public NativeGestureDispatcher gestureDispatcher;

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return gestureDispatcher;
    }

    /**
     * The result is true if either the base view or the Evvivo dispatcher consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean ret = super.onTouchEvent(e);
        if(gestureDispatcher != null){
            // Runs after super.onTouchEvent, and |= does not short-circuit, so the dispatcher
            // still sees events that the base view already consumed.
            ret |= gestureDispatcher.handleTouchEvent(e);
        }
        return ret;
    }

    public void setBlurEdge(Boolean isShow) {
        Logger.logWithTag("BlurView", "setBlurEdge: " + isShow);
        // When the value matches, the method returns before invalidate(), so no redraw happens.
        if (showThumbnail == isShow) {
            return;
        }
        showThumbnail = isShow;
        invalidate();
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher gestureDispatcher) {
        this.gestureDispatcher = gestureDispatcher;
    }

    public void setInitProps(HippyMap evvivoMap) {
        // Only logs the map; none of its entries are applied to the view.
        Logger.logWithTag("BlurView", evvivoMap.toJSONObject().toString());
    }

    public void setSrc(String imgUrl) {
        Logger.logWithTag("BlurView", imgUrl);
        setImageURI(imgUrl);
    }
}
