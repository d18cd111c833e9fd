// Stand-in for the renderer library's decoded audio frame (cn.galvivo.renderer's FFmpeg decoder is
// native and not served here; a renderer): its samples, one buffer a plane.
package cn.galvivo.renderer.library.video;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class AudioFrame extends NativeObject {

    private final List<ByteBuffer> data = new ArrayList<>();
    private int sampleCount;

    public int getSampleCount() {
        return sampleCount;
    }

    public List<ByteBuffer> getData() {
        return data;
    }
}
