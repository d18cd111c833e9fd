/*
 * Shows the device's videos in a three-column grid where at most one can be selected. Tapping a
 * cell toggles it and passes the whole list to `MediaListener`. Binding first calls
 * `MediaUtil.loadVideoInfo`. It then shows the cached thumbnail and duration, or a default cover
 * for an unavailable video. Otherwise it queues a `PhoneVideoInfoRunable` on an executor. The
 * queue and executor may come from the caller or be created the first time they are needed, and
 * are then kept in the constructor properties.
 */
package cn.galvivo.module_chat.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.chat.callback.MediaListener
import cn.galvivo.module_chat.R
import cn.galvivo.module_chat.bean.MediaInfo
import cn.galvivo.module_chat.bean.PhoneVideoInfoRunable
import cn.galvivo.module_chat.util.MediaUtil
import cn.galvivo.module_chat.util.inflaterFrom
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import duration.DurationUtil
import app.util.DensityUtils
import app.util.ImageLoader
import app.util.StringUtils
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

class VideoInPhoneAdapter(
    val context: Context,
    var loadQueue: LinkedBlockingQueue<PhoneVideoInfoRunable>?,
    var executor: ExecutorService?,
    val listener: MediaListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list redraws every cell. Selection is stored in each `MediaInfo.isselect`,
     * not in the adapter.
     */
    var mediaList: List<MediaInfo>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // three columns with two gaps of 2dp between them
    private val thumbnailSize = (DensityUtils.getScreenWidth(context) - 2 * SizeUtils.dp2px(2f)) / 3

    override fun getItemCount(): Int = mediaList?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflaterFrom().inflate(R.layout.item_phone_video, parent, false)
        return VideoPhoneViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VideoPhoneViewHolder
        vh.bind(mediaList!!.get(position))
        // The thumbnail's selected state follows the item's `isselect` flag on every bind.
        vh.thumbnail.isSelected = mediaList!!.get(position).isselect
    }

    inner class VideoPhoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val durationText: TextView = itemView.findViewById(R.id.item_duration_text)
        val thumbnail: ImageView = itemView.findViewById(R.id.item_icon)
        val container: ConstraintLayout = itemView.findViewById(R.id.frame_item)
        val selectIcon: ImageView = itemView.findViewById(R.id.bt_select)

        init {
            container.setOnClickListener { v -> handleItemClick(v) }
        }

        /**
         * Ignores taps while the holder has no position (`adapterPosition` is negative). It clears
         * every item with a different `videoPath`, then flips the tapped one, so tapping the
         * selected video again leaves nothing selected. Items that share the tapped path keep
         * their state.
         */
        private fun handleItemClick(v: View) {
            val pos = adapterPosition
            if (pos < 0) return
            for (i in 0 until mediaList!!.size) {
                if (mediaList!!.get(i).videoPath != mediaList!!.get(pos).videoPath) {
                    mediaList!!.get(i).isselect = false
                }
            }
            mediaList!!.get(pos).isselect = !mediaList!!.get(pos).isselect
            notifyDataSetChanged()
            listener.onMediaSelected(mediaList!!)
        }

        /**
         * `loadVideoInfo` runs before the checks, so `imagePath`, `duration` and `videoAvaiable`
         * are read after it has had a chance to fill them.
         */
        fun bind(mediaInfo: MediaInfo?) {
            if (mediaInfo != null) {
                MediaUtil.loadVideoInfo(mediaInfo, false)
                if (StringUtils.isNotEmpty(mediaInfo.imagePath) && mediaInfo.duration > 0f) {
                    // If `DurationUtil.toSeconds` yields 125, then `min` is 2 and `sec` is 5,
                    // shown as "02:05".
                    val duration = DurationUtil.toSeconds(mediaInfo.duration)
                    val min = duration / 60
                    val sec = duration % 60
                    val dur = String.format(Locale.CHINA, "%02d:%02d", min, sec)
                    durationText.text = dur
                    ImageLoader.loadSized(context, mediaInfo.imagePath, thumbnailSize, thumbnailSize, R.drawable.default_video_cover, selectIcon)
                } else if (!mediaInfo.videoAvaiable) {
                    Glide.with(selectIcon.context).load(R.drawable.default_video_cover).into(selectIcon)
                } else {
                    // Creates the queue and a pool of 5 threads the first time a video needs
                    // loading. Later binds reuse them through these properties.
                    if (loadQueue == null) {
                        loadQueue = LinkedBlockingQueue()
                    }
                    if (executor == null) {
                        executor = Executors.newFixedThreadPool(5)
                    }
                    // The runnable gets this holder's position and the adapter, so it can refer
                    // back to the row it was queued for.
                    val runnable = PhoneVideoInfoRunable(mediaInfo, adapterPosition, this@VideoInPhoneAdapter)
                    try {
                        // `take` removes the oldest queued runnable, which is this one only when
                        // the queue was empty. An interruption is swallowed, and then nothing is
                        // run for this bind.
                        loadQueue?.put(runnable)
                        executor!!.execute(loadQueue?.take())
                    } catch (e: InterruptedException) {
                    }
                }
            }
        }
    }
}
