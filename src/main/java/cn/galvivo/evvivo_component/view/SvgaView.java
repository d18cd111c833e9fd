/*
 * Plays SVGA animations for a Hippy component: the component's base64 data, file path or URL is
 * handed to the shared SvgaLoader together with a callback. The fields `source` and `promise` hold
 * the one load in progress. A repeat call with the same source only swaps in the new promise, so
 * the callback resolves the latest caller. The callbacks clear `source` and resolve and drop the
 * stored promise.
 */
package cn.galvivo.evvivo_component.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;

import app.util.Logger;
import util.SvgaLoader;

/**
 * Android view for the SVGA player that Evvivo drives through SvgaViewController. Each play call
 * resolves its promise at most once, from the loader callback.
 */
public class SvgaView extends SVGAImageView implements HippyViewBase {
    
    /**
     * Stored and returned through the HippyViewBase getter and setter; Hippy supplies it after the
     * view is created.
     */
    public NativeGestureDispatcher gestureDispatcher;
    
    /**
     * Starts as an empty map; the controller replaces it only with a non-null map.
     */
    public HippyMap initProps = new HippyMap();
    /**
     * Key of the load in progress, compared with the next play call's argument; start, finish and
     * error callbacks reset it to the empty string.
     */
    public String source = "";
    /**
     * The single promise the loader callbacks resolve; set to null after resolving, so each stored
     * promise is resolved at most once.
     */
    public Promise promise = null;

    /**
     * Used by the controller; unlike the other constructors it does not call init.
     */
    public SvgaView(@NonNull Context context) {
        super(context);

        Logger.logWithTag("SvgaView", "SvgaView");
    }

    public SvgaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public SvgaView(@NonNull Context context, @Nullable AttributeSet attributeSet,
                    int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    public final void init(
            @NonNull Context context,
            @Nullable AttributeSet attrs
    ) {

    }

    /**
     * Starts a load from base64 data unless the same data is already waiting to start, in which
     * case only the promise is replaced.
     */
    public void playBase64(String base64String, Promise promise) {
        Logger.logWithTag("SvgaView", "playWithBase64String " + base64String);

        // Once onStart, onFinished or onError has reset `source`, the same data no longer matches
        // and a new load begins.
        if(base64String.equals(this.source)) {
            this.promise = promise;
            return;
        }

        // Both fields are set before the load call so that a repeat call arriving before onStart
        // is caught by the check above.
        this.source = base64String;
        this.promise = promise;

        SvgaLoader.instance.loadBase64(base64String, this, new SvgaLoader.Callback() {
            @Override public void onFinished(int frames) {
                // Resetting here lets the same data be played again later.
                source = "";
                // The promise may already be null when an earlier callback resolved it, so nothing
                // is resolved twice.
                if(SvgaView.this.promise != null) {
                    HippyMap result = new HippyMap();
                    result.pushBoolean("success", true);
                    result.pushInt("frames", frames);

                    SvgaView.this.promise.resolve(result);
                    SvgaView.this.promise = null;
                }
            }

            // A failed load also resolves, with 0 frames.
            @Override public void onError() {
                source = "";
                if(SvgaView.this.promise != null) {
                    HippyMap result = new HippyMap();
                    result.pushBoolean("success", true);
                    result.pushInt("frames", 0);

                    SvgaView.this.promise.resolve(result);
                    SvgaView.this.promise = null;
                }
            }

            @Override public void onStart() {
                // After this point a call with the same source starts a new load and takes over
                // `promise`.
                source = "";
            }
        });
    }

    /**
     * Same flow as playBase64, keyed on the file path.
     */
    public void playPath(String filePath, Promise promise) {
        Logger.logWithTag("SvgaView", "playWithPath " + filePath);
    
        if(filePath.equals(this.source)) {
            this.promise = promise;
            return;
        }

        this.source = filePath;
        this.promise = promise;

        SvgaLoader.instance.loadPath(filePath, this, new SvgaLoader.Callback() {
            @Override public void onFinished(int frames) {
                source = "";
                if(SvgaView.this.promise != null) {
                    HippyMap result = new HippyMap();
                    result.pushBoolean("success", true);
                    result.pushInt("frames", frames);
    
                    SvgaView.this.promise.resolve(result);
                    SvgaView.this.promise = null;
                }
            }
    
            @Override public void onError() {
                source = "";
                if(SvgaView.this.promise != null) {
                    HippyMap result = new HippyMap();
                    result.pushBoolean("success", true);
                    result.pushInt("frames", 0);
    
                    SvgaView.this.promise.resolve(result);
                    SvgaView.this.promise = null;
                }
            }
    
            @Override public void onStart() {
                source = "";
            }
        });
    }
    
    /**
     * Same flow as playBase64, keyed on the URL; the current loop count from getLoops is also
     * passed to the loader.
     */
    public void playUrl(String url, Promise promise) {
        Logger.logWithTag("SvgaView", "playWithUrl " + url);
    
        if(url.equals(this.source)) {
            this.promise = promise;
            return;
        }

        this.source = url;
        this.promise = promise;

        SvgaLoader.instance.loadUrl(url, getLoops(), SvgaView.this, new SvgaLoader.Callback() {
            @Override public void onFinished(int frames) {
                source = "";
                if(SvgaView.this.promise != null) {
                    HippyMap result = new HippyMap();
                    result.pushBoolean("success", true);
                    result.pushInt("frames", frames);
    
                    SvgaView.this.promise.resolve(result);
                    SvgaView.this.promise = null;
                }
            }
    
            @Override public void onError() {
                source = "";
                if(SvgaView.this.promise != null) {
                    HippyMap result = new HippyMap();
                    result.pushBoolean("success", true);
                    result.pushInt("frames", 0);
    
                    SvgaView.this.promise.resolve(result);
                    SvgaView.this.promise = null;
                }
            }
    
            @Override public void onStart() {
                source = "";
            }
        });
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return gestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
        this.gestureDispatcher = dispatcher;
    }
    
    public void setInitProps(HippyMap initProps) {
        this.initProps = initProps;
    }
    
    /**
     * Sets the loop count on SVGAImageView; playUrl reads it back through getLoops when it starts
     * a load.
     */
    public void setLoopCount(int count) {
        setLoops(count);
    }

}
