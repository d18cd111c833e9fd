package app.animation

import android.animation.Animator
import android.view.View

/**
 * Makes the animators that animate a view.
 */
interface AnimationProvider {
    fun createAnimators(view: View): Array<Animator>
}
