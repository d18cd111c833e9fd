/*
 * Renders recommended groups from a custom message, with each row showing an icon, name,
 * description and a strip of tags built in code. Assigning groups redraws every row. During
 * binding, each tag becomes a horizontal LinearLayout holding a 12dp icon and a text label.
 * Background and text colors come from the tag's color strings when they are present, and
 * otherwise stay at their defaults.
 */
package cn.galvivo.module_chat.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.module_chat.bean.message.CustomMessage
import cn.galvivo.module_chat.util.inflaterFrom
import app.util.DensityUtils
import res.DrawableRes
import app.ui.dialog.IdRes
import app.ui.dialog.LayoutRes
import app.util.ImageLoader

class GroupRecommendAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * There is no diffing. Any assignment, even of the same list, rebuilds all rows and their tag
     * views.
     */
    var groups: List<CustomMessage.GroupRecommend.GroupList>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun getItemCount(): Int {
        return groups?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = parent.inflaterFrom().inflate(LayoutRes.item_recommend_tag, parent, false)
        return ContentHolder(inflate)
    }

    /**
     * groups is non-null whenever rows are bound, because getItemCount returns 0 for null.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contentHolder = holder as ContentHolder
        ImageLoader.loadCropped(
            contentHolder.icon.context,
            groups!![position].icon_url,
            DrawableRes.group_icon_placeholder,
            contentHolder.icon
        )
        contentHolder.nameText.text = groups!![position].name ?: ""
        contentHolder.descText.text = groups!![position].desc ?: ""
        val tagList = groups!![position].tags
        // Tag views from an earlier bind are removed before this row's tags are added.
        contentHolder.tagContainer.removeAllViews()
        if (!tagList.isNullOrEmpty()) {
            for (i in tagList.indices) {
                // Each tag gets its own LinearLayout so the background and the 4dp trailing gap
                // apply to the tag as a whole. dp2px converts dp sizes to pixels for the device
                // density.
                val layout = LinearLayout(context)
                val layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
                )
                layoutParams.rightMargin = DensityUtils.dp2px(4f)
                layout.layoutParams = layoutParams
                layout.orientation = LinearLayout.HORIZONTAL
                // mutate() gives this tag its own drawable state, so setColor on one tag does not
                // recolor other tags loaded from the same resource. The cast that follows expects
                // tag_background to load as a GradientDrawable.
                layout.background = context.getDrawable(DrawableRes.tag_background)?.mutate()
                val background = layout.background as GradientDrawable
                tagList[i].background_color?.let {
                    // parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
                    // on a string it cannot parse. With a null color, the drawable keeps its
                    // resource color.
                    background.setColor(android.graphics.Color.parseColor(it))
                }
                val icon = tagList[i]
                val leftIcon = ImageView(context)
                val layoutParams1 = LayoutParams(
                    DensityUtils.dp2px(12f), DensityUtils.dp2px(12f)
                )
                layoutParams1.gravity = Gravity.CENTER
                leftIcon.layoutParams = layoutParams1
                // The placeholder argument here is 0, unlike the other loads, which pass a
                // drawable resource. A missing left_icon_url becomes an empty string.
                ImageLoader.loadCropped(leftIcon.context, icon.left_icon_url ?: "", 0, leftIcon)
                layout.addView(leftIcon)
                val layoutParams2 = LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                )
                layoutParams2.rightMargin = DensityUtils.dp2px(2f)
                layoutParams2.gravity = Gravity.CENTER
                val rightDesc = TextView(context)
                // The Kotlin textSize setter calls setTextSize(float), so 16 is read as sp.
                rightDesc.textSize = 16f
                rightDesc.text = icon.desc ?: ""
                // Without a foreground_color the label keeps the TextView's default text color. A
                // malformed color string throws, just as with the background color.
                icon.foreground_color?.let {
                    rightDesc.setTextColor(Color.parseColor(it))
                }
                rightDesc.gravity = Gravity.CENTER
                rightDesc.layoutParams = layoutParams2
                layout.addView(rightDesc)
                contentHolder.tagContainer.addView(layout)
            }
        }
        contentHolder.moreText.setOnClickListener { }
        contentHolder.icon.setOnClickListener { }
    }

    inner class ContentHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val icon = rootView.findViewById<ImageView>(IdRes.iv_group_icon)
        val nameText = rootView.findViewById<TextView>(IdRes.tv_name)
        val tagContainer = rootView.findViewById<LinearLayout>(IdRes.ll_tag_container)
        val moreText = rootView.findViewById<TextView>(IdRes.tv_more)
        val descText = rootView.findViewById<TextView>(IdRes.tv_group_desc)
    }
}
