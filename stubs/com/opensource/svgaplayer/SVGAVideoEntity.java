// Stand-in for the SVGA player's parsed animation (com.opensource.svgaplayer, not served here; a renderer): a plain stand-in with no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    SVGAVideoEntity() {
    }

    public int getFrames() {
        return 0;
    }
}
