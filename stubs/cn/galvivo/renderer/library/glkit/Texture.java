// Stand-in for the renderer library's GL texture (cn.galvivo.renderer native library, not served here;
// a renderer): a plain holder, no GL context is made.
package cn.galvivo.renderer.library.glkit;

public class Texture {

    private int objectId;

    /** The GL texture name; 0, as no GL context is made. */
    public int getObjectId() {
        return objectId;
    }

    public void __destroy__() {
        objectId = 0;
    }
}
