/*
 * Wraps the blurred-image base view for the Hippy UI layer. Each setter takes one prop, logs it,
 * stores it in a field inherited from ColorvBlurImageView and calls invalidate() so the view
 * redraws; when the value is unchanged it returns early and skips the redraw. setInitProps applies
 * several props from a map at once. Touch events go both to the base view and to a gesture
 * dispatcher that Hippy installs through setGestureDispatcher.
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
 * Evvivo view that shows a blurred image.
 */
public class BlurImageView extends ColorvBlurImageView implements HippyViewBase {
    public BlurImageView(Context context) {
        super(context);
    }

    /**
     * Null until setGestureDispatcher runs; onTouchEvent checks for null before using it.
     */
    public NativeGestureDispatcher gestureDispatcher;

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return gestureDispatcher;
    }

    /**
     * Lets both the base view and the Evvivo dispatcher see the event. It is reported as consumed
     * if either one handles it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean ret = super.onTouchEvent(e);
        if(gestureDispatcher != null){
            ret |= gestureDispatcher.handleTouchEvent(e);
        }
        return ret;
    }

    public void setBlurEdge(Boolean isShow){
        Logger.logWithTag("BlurImage", "setBlurEdge: " + isShow);
        if (showThumbnail == isShow) {
            return;
        }
        showThumbnail = isShow;
        invalidate();
    }

    public void setBlurIntensity(float intensity){
        Logger.logWithTag("BlurImage", "blurIntensity: " + intensity);
        // This is an exact float comparison, so 0.5f and 0.5000001f count as different values and
        // trigger a redraw.
        if (blurScale == intensity) {
            return;
        }
        blurScale = intensity;
        invalidate();
    }

    public void setBlurRadius(int radius){
        Logger.logWithTag("BlurImage", "blurRadius: " + radius);
        if (blurRadius == radius) {
            return;
        }
        blurRadius = radius;
        invalidate();
    }

    public void setBlurSampleSize(int sampleSize){
        Logger.logWithTag("BlurImage", "blurSampleSize: " + sampleSize);
        if (blurSampling == sampleSize) {
            return;
        }
        blurSampling = sampleSize;
        invalidate();
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher gestureDispatcher) {
        this.gestureDispatcher = gestureDispatcher;
    }

    public void setInitProps(HippyMap evvivoMap) {
        Logger.logWithTag("BlurImage",evvivoMap.toJSONObject().toString());
        // Writes the inherited fields directly instead of calling setBlurEdge and
        // setBlurIntensity, so there is no unchanged-value check and no invalidate() call here;
        // blurRadius and blurSampling keep their current values.
        showThumbnail = evvivoMap.getBoolean("blurEdge");
        blurScale = evvivoMap.getInt("blurIntensity");
        setImageURI(evvivoMap.getString("src"));
    }

    public void setSrc(String imgUrl){
        Logger.logWithTag("BlurImage setSrc ",imgUrl);
        this.setImageURI(imgUrl);
    }
}
