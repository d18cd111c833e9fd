/*
 * A RecyclerView that asks its ancestors not to intercept touches while it is pressed or dragged,
 * so that an enclosing scrollable container does not take gestures meant for this list.
 */
package cn.galvivo.pgcvideomaker.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class VideoDetailRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
	
	// Keeps parent containers from intercepting touches while this list is pressed or dragged
	override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
		when (event?.action) {
			MotionEvent.ACTION_DOWN -> {
				parent.requestDisallowInterceptTouchEvent(true)
			}
			// The request is repeated on every move so that it stays in force for the whole drag,
			// not only at the first press.
			MotionEvent.ACTION_MOVE -> {
				parent.requestDisallowInterceptTouchEvent(true)
			}
			MotionEvent.ACTION_UP -> {
			}
		}
		return super.dispatchTouchEvent(event)
	}
}
