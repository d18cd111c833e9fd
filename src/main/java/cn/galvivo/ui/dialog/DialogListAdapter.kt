/*
 * Feeds a bottom list dialog. Content rows show each label's name with a check icon, and the
 * confirm row hands the chosen label to the listener and then asks the dialog to dismiss itself.
 * The row kind comes from Label.type through getItemViewType. The selection lives in each label's
 * isSelected flag, on the same list object the caller assigned to items.
 */
package cn.galvivo.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.DrawableRes2
import app.ui.dialog.IdRes
import app.ui.dialog.LayoutRes
import style.Label

class DialogListAdapter (
	val context: Context,
	val itemSelectListener: BaseListDialog.OnItemClickListener?,
	val dismissCallback: ListDialog.DismissCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	
	/**
	 * Assigning a list, or null, redraws every row. A null list gives a count of zero.
	 */
	var items : MutableList<Label>? = null
		set(value) {
			field = value
			notifyDataSetChanged()
		}
	
	override fun getItemCount(): Int {
		return items?.size ?: 0
	}
	
	/**
	 * Label type 1 marks the confirm row; every other type uses the content row layout.
	 */
	override fun getItemViewType(position: Int): Int {
		return if (items!![position].type == 0) {
			0
		} else if (items!![position].type == 1) {
			1
		} else 0
	}
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
	
		when (getItemViewType(position)) {
			0 -> {
				val contentViewHolder = holder as ContentViewHolder
				contentViewHolder.bindTitle(items!![position].name ?: "")
				// Only the row at position 0 gets the first-item background; other rows keep the
				// background from their layout.
				if (position == 0) {
					contentViewHolder.contentLayout.setBackgroundResource(DrawableRes2.firstItemBackground)
				}
				contentViewHolder.selectIcon.visibility = if (items!![position].isSelected) View.VISIBLE else View.GONE
			}
			1 -> {
				val confirmViewHolder = holder as ConfirmViewHolder
				confirmViewHolder.bindContent(items!![position].name ?: "")
			}
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			1 -> {
				val view = LayoutInflater.from(context).inflate(LayoutRes.item_confirm, parent, false)
				return ConfirmViewHolder(view)
			}
			else -> {
				val view = LayoutInflater.from(context).inflate(LayoutRes.item_content, parent, false)
				return ContentViewHolder(view)
			}
		}
	}
	
	inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		private val titleView = view.findViewById<TextView>(IdRes.tv_content)
		val selectIcon = view.findViewById<ImageView>(IdRes.iv_select)
		val contentLayout = view.findViewById<ConstraintLayout>(IdRes.cl_content)
		
		init {
			// Single choice: only the tapped item stays marked
			contentLayout.setOnClickListener {
				// adapterPosition is negative while the holder is not bound to a position, for
				// example during removal. Taps in that state are ignored.
				if (adapterPosition >= 0) {
					for (i in 0 until items!!.size) {
						// Worked example: with four labels, tapping the row at index 2 sets the
						// flags to false, false, true, false. The full refresh then redraws every
						// check icon.
						items!![i].isSelected = i == adapterPosition
					}
					notifyDataSetChanged()
				}
			}
		}
		
		fun bindTitle(title: String) {
			titleView.text = title
		}
	}
	
	inner class ConfirmViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		private val label = view.findViewById<TextView>(IdRes.tv_confirm)
		
		init {
			label.setOnClickListener {
				if (adapterPosition < 0) return@setOnClickListener
				// Only the first selected label is reported. If no label is selected, the listener
				// is not called, but the dialog is still dismissed.
				for (i in 0 until items!!.size) {
					if (items!![i].isSelected) {
						itemSelectListener?.onItemClick(items!![i])
						break
					}
				}
				dismissCallback.onDismiss()
			}
		}
		
		fun bindContent(content: String) {
			label.text = content
		}
	}
}
