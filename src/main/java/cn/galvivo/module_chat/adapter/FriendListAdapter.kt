/*
 * Shows a list of friends, each row with an avatar, name, location and gender icon. The avatar
 * size follows the stored "elder_mode" setting. The `friends` setter replaces the whole list, and
 * `addFriends` appends rows to an existing non-empty list. A tap on a row passes that friend to
 * the callback registered through `setOnItemClickListener`.
 */
package cn.galvivo.module_chat.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.module_chat.R
import cn.galvivo.module_chat.bean.UserFriend
import cn.galvivo.module_chat.util.inflaterFrom
import cn.galvivo.ui.CircleImageView
import app.util.DensityUtils
import app.util.ImageLoader
import app.util.KeyValueStore

internal class FriendListAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The setter is private, so the callback can only be registered through
     * `setOnItemClickListener`.
     */
    var onItemClick: ((UserFriend) -> Unit)? = null
        private set

    /**
     * Assigning a list, null included, replaces the rows and redraws all of them.
     */
    var friends: MutableList<UserFriend>? = null
    @SuppressLint("NotifyDataSetChanged")
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    fun addFriends(friends:List<UserFriend>?) {
        // Appending only happens when both the new batch and the current list are non-empty. The
        // first batch must therefore go through the `friends` setter, or it is dropped.
        if (friends == null || friends.isEmpty()
            || this.friends == null || this.friends!!.isEmpty()) {
            return
        }

        val startIndex = this.friends!!.size
        val newItemCount = friends.size

        // `addAll` changes the same MutableList object the caller assigned, so the caller's list
        // grows too. For example, with 20 existing rows and 10 new ones, the rows are inserted at
        // positions 20 to 29.
        this.friends!!.addAll(friends)
        notifyItemRangeInserted(startIndex, newItemCount)
    }

    fun setOnItemClickListener(call: (UserFriend) -> Unit) {
        onItemClick = call
    }

    override fun getItemCount() = friends?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contentHolder = holder as ContentHolder

        contentHolder.name!!.text = friends!![position]?.name ?: ""

        contentHolder.location!!.text = friends!![position]?.location ?: ""

        // `default_head` is passed as the placeholder drawable, and a missing icon is passed as an
        // empty string.
        ImageLoader.loadCropped(context, friends!![position]?.icon ?: "", R.drawable.default_head, contentHolder.ivUser)

        var layoutParams = contentHolder.ivUser!!.layoutParams
        // The size is set on every bind because holders are recycled. An "elder_mode" value of 0
        // gives 52dp, and any other value gives 64dp.
        if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
            layoutParams.width = DensityUtils.dp2px(52f)
            layoutParams.height = DensityUtils.dp2px(52f)
        } else {
            layoutParams.width = DensityUtils.dp2px(64f)
            layoutParams.height = DensityUtils.dp2px(64f)
        }

        var gender = friends!![position]?.gender ?: ""
        // Any gender other than "female", including an empty or missing one, shows the male icon.
        if (gender == "female") {
            contentHolder.genderIcon.setImageResource(R.drawable.v3_female)
        } else {
            contentHolder.genderIcon.setImageResource(R.drawable.v3_male)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        val v = parent.inflaterFrom().inflate(R.layout.layout_item_friend_list, parent, false)
        return ContentHolder(v)
    }

    internal inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {

        val root: ConstraintLayout = view.findViewById(R.id.root)
        val ivUser: CircleImageView = view.findViewById(R.id.avatar)
        val name: TextView = view.findViewById(R.id.text)
        val location: TextView = view.findViewById(R.id.location)
        val genderIcon: ImageView = view.findViewById(R.id.icon_gender)

        init {
            root.setOnClickListener {
                if (onItemClick != null) {
                    // The friend is looked up by `adapterPosition` at tap time, so the callback
                    // gets the item the row currently shows.
                    onItemClick!!.invoke(friends!![adapterPosition])
                }
            }
        }
    }
}
