/*
 * A full-width dialog anchored to the bottom of the screen that lists the labels from
 * BaseListDialog through DialogListAdapter. show plays an enter animation on the footer. dismiss
 * plays an exit animation and closes the dialog only when that animation ends. onCreate passes the
 * adapter a callback, so tapping the confirm row goes through the same animated dismiss.
 */
package cn.galvivo.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.AnimationIds
import app.ui.dialog.DrawableRes2
import app.ui.dialog.IdRes
import app.ui.dialog.LayoutRes
import app.util.DensityUtils

/**
 * The context must not be null; a null argument throws a NullPointerException here.
 */
class ListDialog(context: Context?) : BaseListDialog(context!!) {
	private var recyclerView : RecyclerView? = null
	private var footerView : LinearLayout? = null
	
	override fun dismiss() {
		val animation = AnimationUtils.loadAnimation(context, AnimationIds.exitAnim)
		footerView?.startAnimation(animation)
		// The dialog is only closed once the exit animation has finished
		animation.setAnimationListener(object: Animation.AnimationListener {
			override fun onAnimationEnd(animation: Animation) {
				// This calls the base dismiss directly to avoid re-entering the animated override.
				// The isShowing check makes a late or repeated animation end harmless.
				if (super@ListDialog.isShowing) super@ListDialog.dismiss()
			}
			
			override fun onAnimationRepeat(animation: Animation) {}
			
			override fun onAnimationStart(animation: Animation) {}
		})
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(LayoutRes.dialog_list)
		recyclerView = findViewById(IdRes.recycler_view)
		footerView = findViewById(IdRes.footer_view)
		
		val params = window?.attributes
		// The window width is set to the full screen width, so the list spans edge to edge.
		params?.width = DensityUtils.getScreenWidth(context)
		window?.setGravity(Gravity.BOTTOM)
		window?.attributes = params
		recyclerView?.layoutManager = LinearLayoutManager(context)
		val callback = object : DismissCallback {
			override fun onDismiss() {
				this@ListDialog.dismiss()
			}
		}
		val adapter = DialogListAdapter(context, listener, callback)
		recyclerView?.adapter = adapter
		// Items are assigned after the adapter is attached, so the setter's refresh renders them
		// straight away.
		adapter.items = items
		
		window?.setBackgroundDrawableResource(DrawableRes2.dialogBackground)
	}
	
	override fun show() {
		super.show()
		val animation = AnimationUtils.loadAnimation(context, AnimationIds.enterAnim)
		footerView?.startAnimation(animation)
	}
	
	interface DismissCallback {
		fun onDismiss()
	}
}
