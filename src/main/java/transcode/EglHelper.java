/*
 * Keeps the display, context and surface in fields. setup fills them in order (display, config,
 * context, window surface), then makes them current, stopping at the first failure. getSurface and
 * getContext hand back the created objects, which callers pass to setPresentationTime, swapBuffers
 * and destroy. destroy unbinds before tearing down and resets every field, so a second call
 * returns at once.
 */
package transcode;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * EGL on one window surface (the encoder's input): setup makes the display, context and surface
 * current on the calling thread; frames go out with setPresentationTime and swapBuffers.
 */
public class EglHelper {
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private EglContextFactory contextFactory;

    /**
     * Returns false when any EGL step fails; nothing is left current then.
     */
    public boolean setup(EglConfigChooser configChooser, EglContextFactory contextFactory, Surface window) {
        this.contextFactory = contextFactory;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // When initialize fails on a real display, the field keeps that display, so destroy still
        // reaches eglTerminate on it.
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return false;
        }
        EGLConfig config = configChooser.chooseConfig(display);
        if (config == null) {
            return false;
        }
        context = contextFactory.createContext(display, config);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            return false;
        }
        // The EGL surface wraps the given Surface, so frames drawn here go to whatever consumes
        // that Surface, such as an encoder.
        surface = EGL14.eglCreateWindowSurface(display, config, window, new int[]{EGL14.EGL_NONE}, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        return EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public EGLSurface getSurface() {
        return surface;
    }

    public EGLContext getContext() {
        return context;
    }

    /**
     * The nanosecond time is attached to the next frame swapped on this surface, so it has to be
     * set before swapBuffers.
     */
    public void setPresentationTime(EGLSurface surface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
    }

    public boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    public void destroy(EGLSurface surface, EGLContext context) {
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        // Unbinding first lets the surface and context be destroyed now rather than deferred while
        // they are still current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, surface);
        }
        if (context != null && context != EGL14.EGL_NO_CONTEXT) {
            contextFactory.destroyContext(display, context);
        }
        EGL14.eglTerminate(display);
        display = EGL14.EGL_NO_DISPLAY;
        this.surface = EGL14.EGL_NO_SURFACE;
        this.context = EGL14.EGL_NO_CONTEXT;
    }
}
