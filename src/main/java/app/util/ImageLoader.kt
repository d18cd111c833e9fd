/*
 * Every static loader starts a Glide request from a context, applies the options that
 * placeholderOptions builds from placeRes, adds any crop, size or corner step, and targets the
 * view. None of them use the instance's context. @JvmStatic lets Java call them directly, as in
 * ImageLoader.loadCropped.
 */
package app.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader

/**
 * Glide loads of a URL or local path into an ImageView. A placeRes of 0 means no placeholder;
 * otherwise it shows while loading and when the load fails.
 *
 * An instance carries the application context for the script pages' engine.
 */
class ImageLoader(val context: Context) : HippyImageLoader() {

    companion object {
        /** Loads scaled to fill the view, cropping what overflows. */
        @JvmStatic
        fun loadCropped(context: Context, url: String?, placeRes: Int, view: ImageView) {
            Glide.with(context).load(url).apply(placeholderOptions(placeRes).centerCrop()).into(view)
        }

        /** Loads as the view's scale type shows it. */
        @JvmStatic
        fun loadPlaceholder(context: Context, url: String?, placeRes: Int, view: ImageView) {
            Glide.with(context).load(url).apply(placeholderOptions(placeRes)).into(view)
        }

        /** Loads with no placeholder. */
        @JvmStatic
        fun loadImage(context: Context, url: String?, view: ImageView) {
            Glide.with(context).load(url).into(view)
        }

        /** Decodes at width x height pixels (thumbnails), cropped to fill the view. */
        @JvmStatic
        fun loadSized(context: Context, url: String?, width: Int, height: Int, placeRes: Int, view: ImageView) {
            // override makes Glide decode at exactly width x height, e.g. 200 x 200 for a
            // thumbnail, whatever the view's size, and centerCrop then fills that box.
            Glide.with(context).load(url)
                .apply(placeholderOptions(placeRes).override(width, height).centerCrop())
                .into(view)
        }

        /** Cropped to fill the view, with corners rounded by radiusDp (0: square corners). */
        @JvmStatic
        fun loadWithTransform(context: Context, url: String?, placeRes: Int, radiusDp: Int, view: ImageView) {
            val options = placeholderOptions(placeRes)
            // Both branches change options in place, so their return values need not be kept; a
            // radiusDp of 0 or below gives a plain crop.
            if (radiusDp > 0) {
                // RoundedCorners takes pixels, so the radius goes through dp2px, e.g. 8dp at
                // density 3 is 24px; cropping comes first so the rounding lands on the visible
                // edges.
                options.transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(radiusDp.toFloat())))
            } else {
                options.centerCrop()
            }
            Glide.with(context).load(url).apply(options).into(view)
        }

        private fun placeholderOptions(placeRes: Int): RequestOptions {
            val options = RequestOptions()
            // 0 can stand for no placeholder because aapt never gives a resource the id 0.
            return if (placeRes != 0) options.placeholder(placeRes).error(placeRes) else options
        }
    }
}
