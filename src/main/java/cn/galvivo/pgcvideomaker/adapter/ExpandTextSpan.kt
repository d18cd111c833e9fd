/*
 * Expands a folded description when its trailing marker is tapped: onClick puts the full string
 * back, shows the fold control and reports an "open" click through the adapter, while
 * updateDrawState gives the marker a fixed color, 16dp size and no underline.
 */
package cn.galvivo.pgcvideomaker.adapter

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import cn.galvivo.pgcvideomaker.bean.VideoDetailBean

import app.util.DensityUtils

class ExpandTextSpan(
    private val descriptionTv: TextView,
    private val s: String,
    private val foldView: TextView,
    private val adapter: VideoDetailAdapter,
    private val feed: VideoDetailBean.FeedsBean
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Plain text carries no span, so the description stays expanded until the fold control
        // runs showRichText again.
        descriptionTv.text = s
        foldView.visibility = View.VISIBLE
        adapter.trackContentClick(feed, "open")
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#E1E1E1")
        ds.textSize = DensityUtils.dp2px(16f).toFloat()
        ds.isUnderlineText = false
    }
}
