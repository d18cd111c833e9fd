/*
 * A single instance is created once and shared by every load that reads DEFAULT; the class itself
 * cannot be instantiated.
 */
package image;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options shared by image loads.
 */
public final class ImageOptions {
    /** Glide's default options: the base that loads add their own settings to. */
    public static final RequestOptions DEFAULT = new RequestOptions();

    private ImageOptions() {
    }
}
