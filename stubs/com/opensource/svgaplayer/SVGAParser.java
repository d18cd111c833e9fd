// Stand-in for the SVGA player's parser (com.opensource.svgaplayer, not served here; a renderer): a plain stand-in that parses nothing; a source it can read gives an empty animation, one it can't gives an error; results come on the main looper.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the asset on the calling thread, whereas the SVGA player decodes on its own worker
     * threads; only the result is posted to the main looper.
     */
    public void decodeFromAssets(String name, ParseCompletion callback) {
        try {
            decodeFromInputStream(context.getAssets().open(name), name, callback, true);
        } catch (IOException e) {
            report(false, callback);
        }
    }

    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    decodeFromInputStream(url.openStream(), url.toString(), callback, true);
                } catch (IOException e) {
                    report(false, callback);
                }
            }
        }).start();
    }

    public void decodeFromInputStream(InputStream in, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        boolean read = false;
        try {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // the animation's content is not read here
            }
            read = true;
        } catch (IOException e) {
            // reported as an error below
        } finally {
            if (closeInputStream) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        report(read, callback);
    }

    private void report(final boolean read, final ParseCompletion callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (read) {
                    callback.onComplete(new SVGAVideoEntity());
                } else {
                    callback.onError();
                }
            }
        });
    }
}
