/*
 * Declares a Java facade whose methods are all native, so every behaviour lives in native code
 * bound through NativeObject. The class keeps no Java fields of its own, and any call order
 * between init, setup, start, rendering and stop is enforced on the native side, not here.
 */
package cn.galvivo.renderer.renderer.core;

import cn.galvivo.renderer.library.foundation.NativeObject;
import cn.galvivo.renderer.library.glkit.GLDrawable;

public class TemplatePreviewer extends NativeObject {

    /**
     * Returns a TemplatePreviewer from native code, so callers should use the returned reference.
     */
    public native TemplatePreviewer init(RenderContext renderContext);

    public native void setup();
    public native void destroy();

    public native void setDelegate(TemplatePreviewerDelegate delegate);
    public native TemplatePreviewerDelegate getDelegate();

    public native int getFrameCount();
    public native int getStartFrameIndex(int groupIndex);
    public native int getSegmentFrameCount(int index, int groupIndex);

    public native void start(int frameCount);
    /**
     * Differs from the single-argument start only by also passing a group index and frame offset;
     * both take a frame count.
     */
    public native void start(int groupIndex, int frameOffset, int frameCount );
    public native boolean renderNextVideoFrame(GLDrawable galClientDrawable);
    public native boolean skipNextVideoFrame(GLDrawable galClientDrawable);
    public native void stop();


    public native void startAudio();
    public native void resumeAudio();
    public native void pauseAudio();
    public native void stopAudio();
    public native void destroyAudio();
    public native void setVideoVolume(double volume);
    public native void setOriginalSound(boolean isOriginalSound);
    public native void setSegmentVolume(int groupIndex, double volume);
    public native void setBackgroundVolume(int index, double volume);
    public native void setRecordVolume(double volume);
    public native void setMute(boolean isMute);

}
