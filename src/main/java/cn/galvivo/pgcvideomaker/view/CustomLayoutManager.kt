/*
 * Extends LinearLayoutManager with a scrollEnabled switch; while it is false, both axes report no
 * scrolling, so the list ignores scroll gestures but keeps its layout.
 */
package cn.galvivo.pgcvideomaker.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class CustomLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean)
	: LinearLayoutManager(context, orientation, reverseLayout) {
	var scrollEnabled = true
	override fun canScrollHorizontally(): Boolean {
		return scrollEnabled && super.canScrollHorizontally()
	}
	
	override fun canScrollVertically(): Boolean {
		return scrollEnabled && super.canScrollVertically()
	}
}
