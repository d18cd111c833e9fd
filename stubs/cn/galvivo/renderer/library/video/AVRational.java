// Stand-in for the renderer library's rational number (cn.galvivo.renderer, native, not served
// here; a renderer): used only as a type by the project's native decoder declarations.
package cn.galvivo.renderer.library.video;

public class AVRational {
}
