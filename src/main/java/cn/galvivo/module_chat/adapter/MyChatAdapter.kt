/*
 * Shows a chat conversation in a RecyclerView, inflating every row from one layout. The adapter
 * sets the avatar, nickname and click handlers, then hands the holder to `Message.showMessage` to
 * draw the content. The adapter keeps the caller's list by reference rather than copying it.
 * `setMessageList`, `addMessage` and `insertMessages` change that list in place and then send the
 * matching notify call. Taps on resend and long presses on a bubble go to `ChatItemListener`. Taps
 * on an avatar build a JSON page request for `RouteDispatcher`.
 */
package cn.galvivo.module_chat.adapter

import account.AccountManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.module_chat.R
import cn.galvivo.module_chat.bean.message.Message
import cn.galvivo.module_chat.bean.message.VoiceMessage
import cn.galvivo.ui.CircleImageView
import cn.galvivo.utilbase.bean.UserBean
import com.tencent.imsdk.v2.V2TIMMessage
import org.json.JSONObject
import app.route.RouteDispatcher
import app.util.DensityUtils
import app.util.ImageLoader
import app.util.KeyValueStore
import app.util.StringUtils

class MyChatAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the caller's list, not a copy, so changes made here show up in that list too.
     * `getItemCount` returns 0 while it is null, which is what lets `onBindViewHolder` safely use
     * `!!`.
     */
    var messages: MutableList<Message>? = null
        private set
    var chatTag: String? = null
    var listener: ChatItemListener? = null

    /**
     * Read once when the adapter is built, so a later login or logout does not change it.
     * Self-avatar binding dereferences it with `!!`, while `openSelfProfile` returns early when it
     * is null.
     */
    val currentUser: UserBean? = AccountManager.userBean

    override fun getItemCount(): Int = messages?.size ?: 0

    fun setMessageList(messageList: MutableList<Message>?) {
        this.messages = messageList
        notifyDataSetChanged()
    }

    /**
     * Appends and notifies only the new last position: a list of 4 becomes 5 and position 4 is
     * reported inserted. With no list yet, `setMessageList` first installs an empty one and
     * triggers a full refresh.
     */
    fun addMessage(message: Message) {
        val list = messages
        if (list != null) {
            list.add(message)
            notifyItemRangeInserted(list.size - 1, 1)
        } else {
            setMessageList(ArrayList())
            messages!!.add(message)
            notifyItemRangeInserted(messages!!.size - 1, 1)
        }
    }

    /**
     * Matches with `Message.equals`, and gives -1 both when the message is absent and when there
     * is no list.
     */
    fun indexOfMessage(message: Message): Int {
        val index = messages?.indexOf(message) ?: -1
        return if (index == -1) -1 else index
    }

    // orientation 0 inserts at the top of the list, any other value appends at the end
    fun insertMessages(newMessages: List<Message>?, orientation: Int = 0) {
        // Inserts only when `StringUtils.isNotEmptyCollection` accepts both lists. With no current
        // list nothing is added, so the first page has to come through `setMessageList`.
        if (StringUtils.isNotEmptyCollection(messages) && StringUtils.isNotEmptyCollection(newMessages)) {
            val count = newMessages!!.size
            if (orientation == 0) {
                messages!!.addAll(0, newMessages)
                notifyItemRangeInserted(0, count)
            } else {
                messages!!.addAll(newMessages)
                // The range is counted after the add: 10 existing plus 3 new gives an `itemCount`
                // of 13, so positions 10 to 12 are reported.
                notifyItemRangeInserted(itemCount - count, count)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.chat_item_message, parent, false)
        return ViewHolder(view)
    }

    /**
     * Binding goes in order: reset the time text, fill the avatar for the sender's side, let the
     * message draw its content, hide the voice-only views, then attach the listeners.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ViewHolder

        val item = messages!!.get(position)
        val msg = item.message
        // Holders are reused, so the time label is hidden again on every bind.
        vh.timeText.visibility = View.GONE

        // Chooses the side from `isSelf` on the underlying message. When that message is null,
        // neither avatar nor the nickname is touched.
        if (msg != null && msg.isSelf) {
            val params = vh.selfAvatar.layoutParams
            // elder mode uses larger avatars
            if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
                params.width = DensityUtils.dp2px(35f)
                params.height = DensityUtils.dp2px(35f)
            } else {
                params.width = DensityUtils.dp2px(40f)
                params.height = DensityUtils.dp2px(40f)
            }
            ImageLoader.loadCropped(context, currentUser!!.icon, R.drawable.default_avatar, vh.selfAvatar)
        } else if (msg != null) {
            val params = vh.otherAvatar.layoutParams
            if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
                params.width = DensityUtils.dp2px(35f)
                params.height = DensityUtils.dp2px(35f)
            } else {
                params.width = DensityUtils.dp2px(40f)
                params.height = DensityUtils.dp2px(40f)
            }
            ImageLoader.loadCropped(context, msg.faceUrl, R.drawable.default_avatar, vh.otherAvatar)
            // Only the other party's rows show a nickname, and a null name becomes empty text.
            vh.nicknameText.text = msg.nickName ?: ""
        }

        // Attached even when `msg` is null. The `NullPointerException` from `msg!!` is then caught
        // in `openSenderProfile` and only printed.
        vh.otherAvatar.setOnClickListener { v -> openSenderProfile(msg, v) }

        // The message fills its own content views through the holder's fields.
        item.showMessage(vh, context)

        // Clears the voice-specific views on rows that are not voice messages, so a holder reused
        // from a voice row shows nothing left over.
        if (item !is VoiceMessage) {
            vh.leftTextView.visibility = View.GONE
            vh.rightTextView.visibility = View.GONE
            vh.leftIcon.visibility = View.GONE
        }

        // Listeners are set again on each bind, so their lambdas capture the item currently at
        // this position.
        vh.resendButton.setOnClickListener { v -> handleMessageClick(item, v) }
        vh.leftBubble.setOnLongClickListener { v -> handleLeftLongClick(vh, item, v); true }
        vh.rightBubble.setOnLongClickListener { v -> handleRightLongClick(vh, item, v); true }
        vh.selfAvatar.setOnClickListener { v -> openSelfProfile(v) }
    }

    /**
     * Only scrolls; it does nothing when the message is not in the list.
     */
    fun updateMessagesPlaceholder(recyclerView: RecyclerView, message: Message) {
        val index = indexOfMessage(message)
        if (index == -1) return
        recyclerView.scrollToPosition(index)
    }

    /**
     * Sends `{"name":"user_personal_home","param":{"id":<sender>}}` to `RouteDispatcher`, and
     * prints any exception instead of passing it on.
     */
    private fun openSenderProfile(msg: V2TIMMessage?, v: View) {
        val jsonObject = JSONObject()
        val jsonArgs = JSONObject()
        try {
            jsonArgs.put("id", msg!!.sender)
            jsonObject.put("name", "user_personal_home")
            jsonObject.put("param", jsonArgs)
            RouteDispatcher.sendPageWithJson("evvivo", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleMessageClick(item: Message, v: View) {
        listener?.onMessageClick(item)
    }

    private fun handleLeftLongClick(vh: ViewHolder, item: Message, v: View) {
        listener?.onMessageLongClick(vh.leftBubble, item)
    }

    private fun handleRightLongClick(vh: ViewHolder, item: Message, v: View) {
        listener?.onMessageLongClick(vh.rightBubble, item)
    }

    /**
     * Builds the same page request as `openSenderProfile`, but uses the logged-in user's id turned
     * into a string.
     */
    private fun openSelfProfile(v: View?) {
        if (currentUser == null) return
        val jsonObject = JSONObject()
        val jsonArgs = JSONObject()
        try {
            jsonArgs.put("id", currentUser.id.toString())
            jsonObject.put("name", "user_personal_home")
            jsonObject.put("param", jsonArgs)
            RouteDispatcher.sendPageWithJson("evvivo", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Left-side and right-side long presses both report `onMessageLongClick`, passing the bubble
     * view that was pressed.
     */
    interface ChatItemListener {
        fun onMessageClick(item: Message?)
        fun onMessageLongClick(bubble: View?, item: Message?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @JvmField val leftHeader: LinearLayout = itemView.findViewById(R.id.chat_item_header_left)
        @JvmField val rightHeader: LinearLayout = itemView.findViewById(R.id.chat_item_header_right)
        @JvmField val leftBubble: RelativeLayout = itemView.findViewById(R.id.chat_item_content_text_left)
        @JvmField val rightBubble: RelativeLayout = itemView.findViewById(R.id.chat_item_content_text_right)
        @JvmField val leftFooter: LinearLayout = itemView.findViewById(R.id.chat_item_footer_left)
        @JvmField val leftStatusBar: RelativeLayout = itemView.findViewById(R.id.chat_item_statusBar_left)
        @JvmField val sendProgress: ProgressBar = itemView.findViewById(R.id.chat_item_progress)
        @JvmField val resendButton: ImageView = itemView.findViewById(R.id.chat_item_fail)
        @JvmField val timeText: TextView = itemView.findViewById(R.id.chat_item_date)
        @JvmField val nicknameText: TextView = itemView.findViewById(R.id.chat_item_nick)
        @JvmField val statusText: TextView = itemView.findViewById(R.id.chat_item_status)
        @JvmField val rightStatusBar: RelativeLayout = itemView.findViewById(R.id.chat_item_statusBar_right)
        @JvmField val otherAvatar: CircleImageView = itemView.findViewById(R.id.chat_item_head_left)
        @JvmField val selfAvatar: CircleImageView = itemView.findViewById(R.id.chat_item_head_right)
        @JvmField val leftTextView: TextView = itemView.findViewById(R.id.chat_item_content_left_text_view)
        @JvmField val rightTextView: TextView = itemView.findViewById(R.id.chat_item_content_right_text_view)
        @JvmField val leftIcon: ImageView = itemView.findViewById(R.id.chat_item_content_icon_left)
        @JvmField val extraContainer: RelativeLayout = itemView.findViewById(R.id.chat_item_content_image_right)
        @JvmField val rightSubjectIcon: ImageView = itemView.findViewById(R.id.chat_item_content_right_subject)
        @JvmField val rightLogoIcon: ImageView = itemView.findViewById(R.id.item_icon)
        @JvmField val rightProductLogoIcon: ImageView = itemView.findViewById(R.id.chat_item_content_right_product_logo)
    }
}
