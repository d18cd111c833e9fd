/*
 * Converts a view size, an image size and an ImageView.ScaleType into one translation and an x and
 * y scale, so the image lands where that scale type would place it. The caller runs computeMatrix
 * and then reads translateX, translateY, scaleX, scaleY and fitHeight. These stay as the last
 * computation left them. Each new computation first clears them through reset, so values from an
 * earlier scale type never leak into the next one.
 */
package graphics

import android.widget.ImageView
import kotlin.math.max

class ImageMatrixCalculator {
    var translateX = 0f
        private set
    var translateY = 0f
        private set
    var scaleX = 1f
        private set
    var scaleY = 1f
        private set
    private var scale = 1f
    /**
     * Set true in the branches that take the scale from the width ratio, and false where the
     * height ratio or no scale is used.
     */
    var fitHeight = false
        private set

    fun computeMatrix(
        viewWidth: Float,
        viewHeight: Float,
        imageWidth: Float,
        imageHeight: Float,
        scaleType: ImageView.ScaleType
    ) {
        // This returns before reset, so a zero size keeps the previous results instead of dividing
        // by zero.
        if (viewWidth == 0f || viewHeight == 0f || imageWidth == 0f || imageHeight == 0f) {
            return
        }
        reset()

        val widthDiff = viewWidth - imageWidth
        val heightDiff = viewHeight - imageHeight
        // Comparing the image ratio with the view ratio tells which side limits the fit: a larger
        // image ratio means a relatively wider image.
        val imageAspectRatio = imageWidth / imageHeight
        val viewAspectRatio = viewWidth / viewHeight
        val heightAspectRatio = viewHeight / imageHeight
        val widthAspectRatio = viewWidth / imageWidth

        when (scaleType) {
            // No scaling here, only centering; an image larger than the view gets a negative
            // offset and overflows equally on both sides.
            ImageView.ScaleType.CENTER -> {
                translateX = widthDiff / 2f
                translateY = heightDiff / 2f
            }
            ImageView.ScaleType.CENTER_CROP -> {
                // Crop scales by the side that covers the view. For a 100x100 view and a 200x100
                // image, the ratio is 2 > 1, so scale = 100/100 = 1 and translateX = (100 - 200)/2
                // = -50, cropping 50 on each side.
                if (imageAspectRatio > viewAspectRatio) {
                    scale = heightAspectRatio
                    fitHeight = false
                    scaleX = scale
                    scaleY = scale
                    translateX = (viewWidth - imageWidth * scale) / 2f
                } else {
                    scale = widthAspectRatio
                    fitHeight = true
                    scaleX = scale
                    scaleY = scale
                    translateY = (viewHeight - imageHeight * scale) / 2f
                }
            }
            ImageView.ScaleType.CENTER_INSIDE -> {
                // The image is left unscaled only when it is strictly smaller in both dimensions;
                // a side equal to the view's goes through the scaling branch, which then computes
                // scale 1 or less.
                if (imageWidth < viewWidth && imageHeight < viewHeight) {
                    translateX = widthDiff / 2f
                    translateY = heightDiff / 2f
                } else {
                    if (imageAspectRatio > viewAspectRatio) {
                        scale = widthAspectRatio
                        fitHeight = true
                        scaleX = scale
                        scaleY = scale
                        translateY = (viewHeight - imageHeight * scale) / 2f
                    } else {
                        scale = heightAspectRatio
                        fitHeight = false
                        scaleX = scale
                        scaleY = scale
                        translateX = (viewWidth - imageWidth * scale) / 2f
                    }
                }
            }
            ImageView.ScaleType.FIT_CENTER -> {
                // Fit scales by the limiting side and centers along the other. For a 100x100 view
                // and a 200x100 image, scale = 100/200 = 0.5 and translateY = (100 - 50)/2 = 25.
                if (imageAspectRatio > viewAspectRatio) {
                    scale = widthAspectRatio
                    fitHeight = true
                    scaleX = scale
                    scaleY = scale
                    translateY = (viewHeight - imageHeight * scale) / 2f
                } else {
                    scale = heightAspectRatio
                    fitHeight = false
                    scaleX = scale
                    scaleY = scale
                    translateX = (viewWidth - imageWidth * scale) / 2f
                }
            }
            // Same scale as FIT_CENTER but with no translation, so the image stays at the
            // top-left.
            ImageView.ScaleType.FIT_START -> {
                if (imageAspectRatio > viewAspectRatio) {
                    scale = widthAspectRatio
                    fitHeight = true
                    scaleX = scale
                    scaleY = scale
                } else {
                    scale = heightAspectRatio
                    fitHeight = false
                    scaleX = scale
                    scaleY = scale
                }
            }
            ImageView.ScaleType.FIT_END -> {
                if (imageAspectRatio > viewAspectRatio) {
                    scale = widthAspectRatio
                    fitHeight = true
                    scaleX = scale
                    scaleY = scale
                    // The whole leftover space goes before the image, pushing it to the bottom or
                    // right edge.
                    translateY = viewHeight - imageHeight * scale
                } else {
                    scale = heightAspectRatio
                    fitHeight = false
                    scaleX = scale
                    scaleY = scale
                    translateX = viewWidth - imageWidth * scale
                }
            }
            // The only non-uniform case: each axis is stretched to fill the view, and scale
            // records the larger of the two ratios.
            ImageView.ScaleType.FIT_XY -> {
                scale = max(widthAspectRatio, heightAspectRatio)
                fitHeight = widthAspectRatio > heightAspectRatio
                scaleX = widthAspectRatio
                scaleY = heightAspectRatio
            }
            else -> {
                // Other scale types fall back to a uniform width-ratio scale with no translation.
                scale = widthAspectRatio
                fitHeight = true
                scaleX = widthAspectRatio
                scaleY = widthAspectRatio
            }
        }
    }

    /**
     * Restores identity values: no translation and scale 1.
     */
    fun reset() {
        translateX = 0f
        translateY = 0f
        scaleX = 1f
        scaleY = 1f
        scale = 1f
        fitHeight = false
    }
}
