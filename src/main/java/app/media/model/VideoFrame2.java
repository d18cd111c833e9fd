/*
 * Mutable holder of a frame's path, index, scale, x/y position, VideoReader, bounds and label,
 * with no logic.
 */
package app.media.model;

import android.graphics.RectF;

import cn.galvivo.renderer.VideoReader;

public class VideoFrame2 {

    public String path;
    public int index;
    public float scale;
    public float x;
    public float y;
    public VideoReader reader;
    public RectF bounds;
    public String label;

}
