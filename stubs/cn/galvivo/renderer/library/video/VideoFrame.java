// Stand-in for the renderer library's decoded frame (cn.galvivo.renderer's FFmpeg decoder is native and
// not served here; a renderer): an ARGB bitmap taken by the platform's MediaMetadataRetriever.
package cn.galvivo.renderer.library.video;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import cn.galvivo.renderer.library.glkit.Texture;

public class VideoFrame {

    private Bitmap image;

    VideoFrame(Bitmap image) {
        this.image = image.getConfig() == Bitmap.Config.ARGB_8888 ? image : image.copy(Bitmap.Config.ARGB_8888, false);
    }

    public Bitmap getImage() {
        return image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /** The pixels, 4 bytes each, row by row. */
    public ByteBuffer getData() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * 4);
        image.copyPixelsToBuffer(buffer);
        buffer.rewind();
        return buffer;
    }

    /** No GL context here: a plain texture holder. */
    public Texture getTexture() {
        return new Texture();
    }

    public void __destroy__() {
        image = null;
    }
}
