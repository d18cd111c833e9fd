// Stand-in for the renderer library's GL texture (cn.galvivo.renderer native library, not served here;
// a renderer): a plain holder, no GL context is made.
package cn.galvivo.renderer.library.glkit;

public class Texture {
}
