// Stand-in for the SVGA player's parsed animation (com.opensource.svgaplayer, not served here; a renderer): only its frame count and rate.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final int frames;
    private final int fps;

    SVGAVideoEntity(int frames, int fps) {
        this.frames = frames;
        this.fps = fps;
    }

    public int getFrames() {
        return frames;
    }

    public int getFPS() {
        return fps;
    }
}
