/*
 * Passes an attribute list to eglChooseConfig and takes the first match, or null when nothing
 * matches or the call fails.
 */
package transcode;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

/**
 * Picks an RGBA8888 GLES2 config that can render into a video encoder's input surface.
 */
public class EglConfigChooser {
    /**
     * EGL14 has no constant for this attribute, so it is declared here under its extension name.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public EGLConfig chooseConfig(EGLDisplay display) {
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        // Room for only one config; the count tells whether any matched.
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return null;
        }
        return configs[0];
    }
}
