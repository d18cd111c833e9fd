/*
 * Works in two steps on the given activity: its window background becomes fully transparent, then
 * on API 30 and above the activity itself is converted to translucent.
 */
package app.util

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build

/**
 * Turns an opaque activity into a see-through one at run time, so the page below shows through
 * its transparent parts (transparent H5 pages, the permission tips page).
 */
object ActivityInjector {
    fun inject(activity: Activity) {
        activity.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Activity.setTranslucent only exists from API 30, so older devices skip the call and get
        // just the cleared background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true)
        }
    }
}
