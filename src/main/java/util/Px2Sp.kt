package util

import android.content.res.Resources

/** Pixels to scaled pixels (sp) with the system font scale. */
fun Float.px2sp(): Float = this / Resources.getSystem().displayMetrics.scaledDensity
