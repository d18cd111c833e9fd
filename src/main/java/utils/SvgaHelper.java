/*
 * Parses a named asset asynchronously, then sets the result on the view, installs the caller's
 * callback if one is given, and starts playback.
 */
package utils;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

/**
 * Plays SVGA animations shipped in the app's assets.
 */
public final class SvgaHelper {
    private SvgaHelper() {
    }

    /** Plays the asset in the view; the callback (may be null) gets the playback events. */
    public static void play(String assetName, SVGAImageView view, SVGACallback callback) {
        new SVGAParser(view.getContext()).decodeFromAssets(assetName, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                view.setVideoItem(videoItem);
                if (callback != null) {
                    // With a null callback, the view keeps whatever callback it already had.
                    view.setCallback(callback);
                }
                view.startAnimation();
            }

            @Override
            public void onError() {
            }
        });
    }
}
