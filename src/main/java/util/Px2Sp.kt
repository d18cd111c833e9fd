package util

import android.content.res.Resources

/** Pixels to whole scaled pixels (sp), rounded, with the system font scale. */
fun Float.px2sp(): Int = (this / Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()
