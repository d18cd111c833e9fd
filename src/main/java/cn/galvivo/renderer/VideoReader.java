/*
 * Wraps an FFMpegVideoDecoder opened on a file path and turns its decoded frames into Android
 * Bitmaps, scaled Bitmap copies, or Textures. The constructors or prepare() set prepareSuccess,
 * and every frame-reading and seek method checks it, so they return null or do nothing until
 * preparation has succeeded. Metadata getters check only that the decoder exists. Each frame is
 * pulled with getNextFrame, converted, then destroyed before the result is returned. After close()
 * the decoder is null, so getters return zero and frame methods return null.
 */
package cn.galvivo.renderer;

import android.graphics.Bitmap;

import cn.galvivo.renderer.library.glkit.Texture;
import cn.galvivo.renderer.library.video.FFMpegVideoDecoder;
import cn.galvivo.renderer.library.video.VideoFrame;

import java.nio.ByteBuffer;

public class VideoReader {
    private FFMpegVideoDecoder mFFMpegVideoDecoder;
    /**
     * True only after a decoder prepare() call returned without throwing; cleared on failure and
     * by close().
     */
    public boolean prepareSuccess = false;

    public VideoReader(String path) {
        // An exception from init is not caught here, while a failing prepare() only leaves
        // prepareSuccess false.
        mFFMpegVideoDecoder = new FFMpegVideoDecoder().init(path);
        try {
            mFFMpegVideoDecoder.prepare();
            prepareSuccess = true;
        }catch (Exception e){
            prepareSuccess = false;
        }
    }

    /**
     * With bPrepare false only the format is read, so metadata getters stay callable while frame
     * and seek methods stay inert until prepare() succeeds.
     */
    public VideoReader(String path,boolean bPrepare) {
        mFFMpegVideoDecoder        = new FFMpegVideoDecoder().init(path);
        try {
            if(bPrepare){
                mFFMpegVideoDecoder.prepare();
                prepareSuccess = true;
            }else{
                mFFMpegVideoDecoder.readVideoFormat();
                prepareSuccess = false;
            }
        }catch (Exception e){
            prepareSuccess = false;
        }
    }

    /**
     * Retries only when not yet prepared; after close() the decoder is null, so a closed reader
     * cannot be prepared again.
     */
    public void prepare() {
        if (mFFMpegVideoDecoder != null && !prepareSuccess) {
            try {
                mFFMpegVideoDecoder.prepare();
                prepareSuccess = true;
            }catch (Exception e){
                prepareSuccess = false;
            }
        }
    }

    /**
     * Repeated calls do nothing because the reference is nulled right after destruction.
     */
    public void close() {
        if (mFFMpegVideoDecoder != null) {
            mFFMpegVideoDecoder.__destroy__();
            mFFMpegVideoDecoder = null;
            prepareSuccess = false;
        }

    }

    public double getDuration() {
        if (mFFMpegVideoDecoder == null) {
            return 0.0;
        }

        return mFFMpegVideoDecoder.getDurationSeconds();
    }

    public int getVideoDegree() {
        if (mFFMpegVideoDecoder == null) {
            return 0;
        }

        return mFFMpegVideoDecoder.getDegree();
    }

    public int getVideoHeight() {
        if (mFFMpegVideoDecoder == null) {
            return 0;
        }
        return mFFMpegVideoDecoder.getHeight();
    }

    public int getVideoWidth() {
        if (mFFMpegVideoDecoder == null) {
            return 0;
        }
        return mFFMpegVideoDecoder.getWidth();
    }

    public Bitmap nextFrame() {
        if (mFFMpegVideoDecoder == null || !prepareSuccess) {
            return null;
        }
        Bitmap bitmap = null;
        VideoFrame vf = mFFMpegVideoDecoder.getNextFrame();
        if(vf == null){
            return null;
        }
        bitmap = vf.getImage();
        vf.__destroy__();
        return bitmap;
    }

    /**
     * Clamps value into [leftMin, rightMax], with the maximum passed before the minimum;
     * getClip(5, 3, 0) gives 3 and getClip(-1, 3, 0) gives 0.
     */
    private int getClip(int value,int rightMax,int leftMin){
        if(value >rightMax){
            return rightMax;
        }else if(value < leftMin){
            return leftMin;
        }else{
            return value;
        }
    }
    /**
     * Resizes a tightly packed, row-major, 4-bytes-per-pixel image by nearest-neighbour sampling
     * into a new direct buffer of dstWidth*dstHeight*4 bytes. Here x walks destination rows and y
     * walks columns, so xFactor is the vertical ratio and yFactor the horizontal one.
     */
    public ByteBuffer getNearestNeighbourBuffer(ByteBuffer buffer, int bufferWidth, int bufferHeight, int dstWidth, int dstHeight) {
        ByteBuffer target = null;
        float xFactor = bufferHeight * 1.0f / dstHeight;
        float yFactor = bufferWidth * 1.0f / dstWidth;
        target = ByteBuffer.allocateDirect(dstWidth * dstHeight * 4);
        for (int x = 0; x < dstHeight; x++) {
            // Clamped because rounding can pass the last row when enlarging: with bufferHeight 2
            // and dstHeight 4, xFactor is 0.5, and x=3 rounds 1.5 to 2, which is clamped to 1.
            int oldX = Math.min(Math.round(x * xFactor), bufferHeight - 1);
            for (int y = 0; y < dstWidth; y++) {

                // Whole 4-byte pixels are copied, so channel order is unchanged; with bufferWidth
                // 4 and dstWidth 2, yFactor is 2 and y=1 reads source column 2.
                int newColor = buffer.getInt(oldX * bufferWidth * 4 + Math.min(Math.round(y * yFactor), bufferWidth - 1) * 4);
                // Absolute putInt leaves the position at 0, so a later copyPixelsFromBuffer reads
                // from the start.
                target.putInt((x * dstWidth + y) * 4, newColor);

            }
        }
        return target;
    }

    /**
     * Uses the same row and column convention as the nearest-neighbour version, but blends the
     * four source pixels around each scaled position.
     */
    public ByteBuffer getBilinearBuffer(ByteBuffer buffer, int bufferWidth, int bufferHeight, int dstWidth, int dstHeight) {
        ByteBuffer target = null;
        float xFactor = bufferHeight * 1.0f / dstHeight;
        float yFactor = bufferWidth * 1.0f / dstWidth;
        target = ByteBuffer.allocateDirect(dstWidth * dstHeight * 4 * 4);
        for (int x = 0; x < dstHeight; x++) {
            double posx = x * xFactor;
            double px = Math.floor(posx);
            // Fractional row offset, which is the weight toward the next row.
            double alphax = posx - px;
            for (int y = 0; y < dstWidth; y++) {
                double posy = y * yFactor;
                double py = Math.floor(posy);
                double alphay = posy - py;
                //four point
                double p1 = (1 - alphax) * (1 - alphay);
                // p1 weights (row, col), p3 weights (row+1, col), p2 weights (row+1, col+1) and p4
                // weights (row, col+1), and together they sum to 1; with alphax 0.5 and alphay
                // 0.25 they are 0.375, 0.375, 0.125 and 0.125.
                double p4 = (1 - alphax) * alphay;
                double p2 = alphax * alphay;
                double p3 = (1 - alphay) * alphax;
                //four data
                int index1 = (getClip((int)px,bufferHeight-1,0) * bufferWidth + getClip((int)py,bufferWidth-1,0)) * 4;

                // Clamping sends the row+1 and col+1 neighbours at the bottom and right edges back
                // to the last row or column, so no read passes the buffer.
                int index2 = (getClip((int)(px + 1),bufferHeight-1,0) * bufferWidth + getClip((int)py,bufferWidth-1,0)) * 4;
                int index3 = (getClip((int)(px + 1),bufferHeight-1,0) * bufferWidth + getClip((int)(py + 1),bufferWidth-1,0)) * 4;
                int index4 = (getClip((int)px,bufferHeight-1,0) * bufferWidth + getClip((int)(py+1),bufferWidth-1,0)) * 4;
                int newColor1 = buffer.getInt(index1);
                // Splits the int into four bytes, from the most significant (a) down to the least
                // (b); the same split repeats for each corner.
                int a1 = ((newColor1 >> 24) & 0xff);
                int r1 = ((newColor1 >> 16) & 0xff);
                int g1 = ((newColor1 >> 8) & 0xff);
                int b1 = (newColor1 & 0xff);

                int newColor2 = buffer.getInt(index2);
                int a2 = ((newColor2 >> 24) & 0xff);
                int r2 = ((newColor2 >> 16) & 0xff);
                int g2 = ((newColor2 >> 8) & 0xff);
                int b2 = (newColor2 & 0xff);
                int newColor3 = buffer.getInt(index3);
                int a3 = ((newColor3 >> 24) & 0xff);
                int r3 = ((newColor3 >> 16) & 0xff);
                int g3 = ((newColor3 >> 8) & 0xff);
                int b3 = (newColor3 & 0xff);
                int newColor4 = buffer.getInt(index4);
                int a4 = ((newColor4 >> 24) & 0xff);
                int r4 = ((newColor4 >> 16) & 0xff);
                int g4 = ((newColor4 >> 8) & 0xff);
                int b4 = (newColor4 & 0xff);
                //interpolation
                int aa = (int) (a1 * p1 + a2 * p3 + a3 * p2 + a4 * p4) & 0xff;
                // Because the weights sum to 1, each channel stays within 0..255; the cast
                // truncates, and the bytes are repacked in the input's order.
                int rr = (int) (r1 * p1 + r2 * p3 + r3 * p2 + r4 * p4) & 0xff;
                int gg = (int) (g1 * p1 + g2 * p3 + g3 * p2 + g4 * p4) & 0xff;
                int bb = (int) (b1 * p1 + b2 * p3 + b3 * p2 + b4 * p4) & 0xff;
                int newColor = aa << 24 | rr << 16 | gg << 8 | bb;
                target.putInt((x * dstWidth + y) * 4, newColor);

            }
        }
        return target;
    }

    /**
     * The target size is truncated, so width 1281 at scaleX 0.5 gives 640. Bitmap.createBitmap
     * rejects a width or height of 0, so scales that truncate to 0 throw.
     */
    public Bitmap nextFrameScale(float scaleX, float scaleY) {
        if (mFFMpegVideoDecoder == null || !prepareSuccess) {
            return null;
        }
        VideoFrame vf = mFFMpegVideoDecoder.getNextFrame();
        if (vf == null) {
            return null;
        }
        int oldWidth = vf.getWidth();
        int oldHeight = vf.getHeight();
        int dstWidth = (int) (oldWidth * scaleX);
        int dstHeight = (int) (oldHeight * scaleY);
        ByteBuffer oldBuffer = vf.getData();

        ByteBuffer buffer = getNearestNeighbourBuffer(oldBuffer, oldWidth, oldHeight, dstWidth, dstHeight);
        // ARGB_8888 uses 4 bytes per pixel, matching the resized buffer exactly.
        Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

        bitmap.copyPixelsFromBuffer(buffer);
        // The frame is released only after its data has been resampled into a separate buffer.
        vf.__destroy__();
        return bitmap;
    }

    /**
     * Keeps the frame at its own size; copyPixelsFromBuffer needs at least width*height*4 bytes
     * remaining in the frame data.
     */
    public Bitmap nextFrameBitmap() {
        if (mFFMpegVideoDecoder == null || !prepareSuccess) {
            return null;
        }
        Bitmap bitmap = null;
        VideoFrame vf = mFFMpegVideoDecoder.getNextFrame();
        if(vf == null){
            return null;
        }
        int width = vf.getWidth();
        int height = vf.getHeight();
        ByteBuffer buffer = vf.getData();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // Runs after the copy, when the bitmap already holds its own pixels.
        vf.__destroy__();
        return bitmap;
    }

    public Texture nextTexture() {
        if(mFFMpegVideoDecoder == null || !prepareSuccess){
            return null;
        }
        Texture texture = null;
        VideoFrame vf = mFFMpegVideoDecoder.getNextFrame();
        if (vf == null) {
            return null;
        }
        texture = vf.getTexture();
        vf.__destroy__();
        return texture;
    }

    /**
     * Like the two time-based seeks below, this is ignored until preparation has succeeded.
     */
    public void seekFrame(int index) {
        if (mFFMpegVideoDecoder == null || !prepareSuccess) {
            return;
        }
        mFFMpegVideoDecoder.seekFrame(index);
    }

    public void seekToTime(double timeS) {
        if (mFFMpegVideoDecoder == null || !prepareSuccess) {
            return;
        }
        mFFMpegVideoDecoder.seekSecond(timeS);
    }

    public void seekToCloset(double second) {
        if (mFFMpegVideoDecoder == null || !prepareSuccess) {
            return;
        }
        mFFMpegVideoDecoder.seekToClosestSync(second);
    }

    /**
     * Integer division by 90: 90 gives 1, 270 gives 3, and 45 gives 0.
     */
    public int getRotateCount() {
        if (mFFMpegVideoDecoder == null) {
            return 0;
        }
        int degree = mFFMpegVideoDecoder.getDegree();
        int count = degree / 90;
        return count;
    }

    public int getBitRate() {
        if (mFFMpegVideoDecoder == null) {
            return 0;
        }
        return mFFMpegVideoDecoder.getBitRate();
    }

    /**
     * Only a null decoder is checked, so the rate can be set before prepare() succeeds.
     */
    public void setTargetFrameRate(double frameRate) {
        if(mFFMpegVideoDecoder==null) {
            return;
        }
        mFFMpegVideoDecoder.setTargetFrameRate(frameRate);
    }

    public double getSourceFrameRate(){
        if(mFFMpegVideoDecoder==null){return 0;}
        return mFFMpegVideoDecoder.getSourceFrameRate();
    }
    public double getTargetFrameRate(){
        if(mFFMpegVideoDecoder==null){return 0;}
        return mFFMpegVideoDecoder.getTargetFrameRate();
    }
    public int getSourceFrameIndex(){
        if(mFFMpegVideoDecoder==null){return 0;}
        return mFFMpegVideoDecoder.getSourceFrameIndex();
    }
    public int getTargetFrameIndex(){
        if(mFFMpegVideoDecoder==null){return 0;}
        return mFFMpegVideoDecoder.getTargetFrameIndex();
    }
}
