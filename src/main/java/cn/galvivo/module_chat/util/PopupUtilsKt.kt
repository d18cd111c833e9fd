/*
 * Measures a popup's content to learn its size, then uses those sizes to show the popup just above
 * an anchor view. Both measuring functions can rewrite the popup's width, so they change the popup
 * they inspect.
 */
package cn.galvivo.module_chat.util

import android.content.Context
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.PopupWindow
import app.util.DensityUtils

fun getPopupHeight(context: Context, popupWindow: PopupWindow): Int {
    val outMetrics = context.resources.displayMetrics
    var widthMeasureSpec = 0
    val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
    // A height that is already set is returned without measuring. A width of 0 leaves
    // widthMeasureSpec at 0, which is an UNSPECIFIED spec.
    if (popupWindow.height > 0) { // 优先使用popupWindow设置的高度
        return popupWindow.height
    } else if (popupWindow.width > 0) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(popupWindow.width, MeasureSpec.EXACTLY)
    } else if (popupWindow.width == ViewGroup.LayoutParams.MATCH_PARENT) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(outMetrics.widthPixels, MeasureSpec.EXACTLY)
    } else if (popupWindow.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
        // WRAP_CONTENT is replaced by half the screen width (1080 px gives 540), so later calls
        // take the positive-width branch.
        popupWindow.width = outMetrics.widthPixels / 2
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(popupWindow.width, MeasureSpec.EXACTLY)
    }
    popupWindow.contentView.measure(widthMeasureSpec, heightMeasureSpec)
    return popupWindow.contentView.measuredHeight
}

fun getPopupWidth(context: Context, popupWindow: PopupWindow): Int {
    val metrics = context.resources.displayMetrics
    var widthMeasureSpec = 0
    val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
    if (popupWindow.width > 0) { // 优先使用popupWindow设置的宽度
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(popupWindow.width, MeasureSpec.EXACTLY)
    } else if (popupWindow.width == ViewGroup.LayoutParams.MATCH_PARENT) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(metrics.widthPixels, MeasureSpec.EXACTLY)
    } else if (popupWindow.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
        popupWindow.width = metrics.widthPixels / 2
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(popupWindow.width, MeasureSpec.EXACTLY)
    }
    popupWindow.contentView.measure(widthMeasureSpec, heightMeasureSpec)
    return popupWindow.contentView.measuredWidth
}

/**
 * Uses the bounds from the last layout, so it returns 0 before the view has been laid out.
 */
fun getViewHeight(view: View): Int = view.bottom - view.top

fun PopupWindow.showPopupAsDropDown(context: Context, anchor: View?, isLeft: Boolean) {
    // showAsDropDown places the popup under the anchor, so shifting it up by the popup height plus
    // the anchor height puts it just above the anchor. For example, a 300 px popup over a 100 px
    // anchor gives an offset of -400.
    val yOffset = - (getPopupHeight(context,this) + (anchor?.let { getViewHeight(it) } ?: 0))
    if (isLeft) {
        // anchor must be non-null here. With a 1080 px screen, a 540 px popup and a 100 px anchor,
        // xOffset is 440, so the popup shifts 440 px left.
        val xOffset = DensityUtils.getScreenWidth(context) - getPopupWidth(context,this) - anchor?.measuredWidth!!
        showAsDropDown(anchor, -xOffset, yOffset)
    }else{
        showAsDropDown(anchor, 0, yOffset)
    }
}
