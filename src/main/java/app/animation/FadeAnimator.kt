/*
 * Builds one linear, 300 ms alpha animator that fades the given view from startAlpha up to 1,
 * returned as a single-element array.
 */
package app.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Fades a view in from [startAlpha] to fully opaque.
 */
class FadeAnimator @JvmOverloads constructor(@JvmField val startAlpha: Float = 0f) : AnimationProvider {
    companion object {
        /** The animation duration. */
        private const val DURATION = 300L
    }

    override fun createAnimators(view: View): Array<Animator> {
        // ObjectAnimator looks up the "alpha" property on the view by name.
        val animator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1f)
        animator.duration = DURATION
        animator.interpolator = LinearInterpolator()
        return arrayOf(animator)
    }
}
