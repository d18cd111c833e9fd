// Stand-in for the renderer library's base of its native objects (cn.galvivo.renderer, native, not
// served here; a renderer): it holds the handle of the native object, which stays 0 here because
// no native library is loaded.
package cn.galvivo.renderer.library.foundation;

public class NativeObject {

    protected long nativeHandler;

    public long getNativeHandler() {
        return nativeHandler;
    }

    public void __destroy__() {
        nativeHandler = 0;
    }
}
