/*
 * Turns base64 text, a file path or a URL into a parse request. One shared completion then puts
 * the parsed animation in the view, starts it, and relays start, finish and error to the caller's
 * Callback. Read failures caught here and parse failures reported by the parser both end in
 * Callback.onError.
 */
package util;

import android.util.Base64;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads SVGA animations from base64 data, a file or a URL and plays them in a view.
 */
public final class SvgaLoader {
    /**
     * The single shared instance; the class has no fields, so calls don't interfere with each
     * other.
     */
    public static final SvgaLoader instance = new SvgaLoader();

    public interface Callback {
        /** Playback began. */
        void onStart();

        /** Playback ended; frames is the animation's frame count. */
        void onFinished(int frames);

        /** The source could not be read or parsed. */
        void onError();
    }

    private SvgaLoader() {
    }

    public void loadBase64(String base64, SVGAImageView view, Callback callback) {
        byte[] data;
        try {
            data = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Text that can't be decoded reports an error at once, and no parse is started.
            callback.onError();
            return;
        }
        // The cache key is the hash of the base64 text, so the same text always maps to the same
        // key.
        new SVGAParser(view.getContext()).decodeFromInputStream(new ByteArrayInputStream(data),
                String.valueOf(base64.hashCode()), completion(view, callback), true);
    }

    public void loadPath(String path, SVGAImageView view, Callback callback) {
        try {
            new SVGAParser(view.getContext()).decodeFromInputStream(new FileInputStream(path), path,
                    completion(view, callback), true);
        } catch (IOException e) {
            // A missing or unreadable file fails when the stream opens, before any parsing.
            callback.onError();
        }
    }

    /** Plays loops times (0: endlessly). */
    public void loadUrl(String url, int loops, SVGAImageView view, Callback callback) {
        // Set before parsing so it applies when the completion starts playback; the base64 and
        // path loaders leave the view's loop count as it was.
        view.setLoops(loops);
        try {
            new SVGAParser(view.getContext()).decodeFromURL(new URL(url), completion(view, callback));
        } catch (MalformedURLException e) {
            // Only bad URL text lands here; download and parse failures come through the
            // completion's onError.
            callback.onError();
        }
    }

    private static SVGAParser.ParseCompletion completion(SVGAImageView view, Callback callback) {
        return new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                view.setVideoItem(videoItem);
                view.setCallback(new SVGACallback() {
                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onFinished() {
                        // Reports the animation's total frame count, not the frame playback
                        // stopped on.
                        callback.onFinished(videoItem.getFrames());
                    }

                    @Override
                    public void onRepeat() {
                    }

                    @Override
                    public void onStep(int frame, double percentage) {
                    }
                });
                view.startAnimation();
                // Sent after startAnimation, so onStart means playback has been asked to begin.
                callback.onStart();
            }

            @Override
            public void onError() {
                callback.onError();
            }
        };
    }
}
