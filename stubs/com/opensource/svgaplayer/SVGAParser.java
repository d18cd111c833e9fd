// Stand-in for the SVGA player's parser (com.opensource.svgaplayer, not served here; a renderer): reads only the frame count and rate of an SVGA file (zlib protobuf, or zip with movie.spec); results come on the main looper.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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

    public void decodeFromAssets(String name, ParseCompletion callback) {
        try {
            decodeFromInputStream(context.getAssets().open(name), name, callback, true);
        } catch (IOException e) {
            report(null, callback);
        }
    }

    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    decodeFromInputStream(url.openStream(), url.toString(), callback, true);
                } catch (IOException e) {
                    report(null, callback);
                }
            }
        }).start();
    }

    public void decodeFromInputStream(InputStream in, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        SVGAVideoEntity entity = null;
        try {
            entity = parse(readAll(in));
        } catch (IOException | JSONException e) {
            // reported as an error below
        } finally {
            if (closeInputStream) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        report(entity, callback);
    }

    private void report(final SVGAVideoEntity entity, final ParseCompletion callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (entity != null) {
                    callback.onComplete(entity);
                } else {
                    callback.onError();
                }
            }
        });
    }

    private static SVGAVideoEntity parse(byte[] data) throws IOException, JSONException {
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if ("movie.spec".equals(e.getName())) {
                    JSONObject movie = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8)).getJSONObject("movie");
                    return new SVGAVideoEntity(movie.optInt("frames"), movie.optInt("fps"));
                }
            }
            return null;
        }
        byte[] movie = readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
        byte[] params = field(movie, 2);
        if (params == null) {
            return null;
        }
        return new SVGAVideoEntity(varintField(params, 4), varintField(params, 3));
    }

    /** The bytes of length-delimited protobuf field number, or null. */
    private static byte[] field(byte[] msg, int number) {
        int[] pos = {0};
        while (pos[0] < msg.length) {
            long key = varint(msg, pos);
            int type = (int) (key & 7);
            if (type == 2) {
                int len = (int) varint(msg, pos);
                if ((key >>> 3) == number) {
                    byte[] out = new byte[len];
                    System.arraycopy(msg, pos[0], out, 0, len);
                    return out;
                }
                pos[0] += len;
            } else if (!skip(msg, pos, type)) {
                return null;
            }
        }
        return null;
    }

    /** The value of varint protobuf field number, or 0. */
    private static int varintField(byte[] msg, int number) {
        int[] pos = {0};
        while (pos[0] < msg.length) {
            long key = varint(msg, pos);
            int type = (int) (key & 7);
            if (type == 0 && (key >>> 3) == number) {
                return (int) varint(msg, pos);
            }
            if (type == 2) {
                pos[0] += (int) varint(msg, pos);
            } else if (!skip(msg, pos, type)) {
                return 0;
            }
        }
        return 0;
    }

    private static boolean skip(byte[] msg, int[] pos, int type) {
        switch (type) {
            case 0:
                varint(msg, pos);
                return true;
            case 1:
                pos[0] += 8;
                return true;
            case 5:
                pos[0] += 4;
                return true;
            default:
                return false;
        }
    }

    private static long varint(byte[] msg, int[] pos) {
        long value = 0;
        for (int shift = 0; pos[0] < msg.length && shift < 64; shift += 7) {
            byte b = msg[pos[0]++];
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return value;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
