/*
 * Shows a list of conversations as RecyclerView rows. setConversations stores the list and redraws
 * it, and onBindViewHolder then fills each row. It sizes the row by the elder_mode setting and
 * picks the avatar view from category or type. It then fills the name, relative time, unread
 * badge, pin and mute icons, and ends with the @-mention tip. Each ContentHolder attaches its
 * click listeners once and, at click time, resolves the conversation from its adapter position,
 * passing it to whatever callbacks setCallBacks has stored by then.
 */
package cn.galvivo.message.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.DateFormatter
import app.util.DateUtil
import app.util.DensityUtils
import app.util.ImageLoader
import app.util.KeyValueStore
import app.util.StringUtils
import res.DrawableIds
import app.res.ids.LayoutIds
import cn.galvivo.message.MessageIds
import cn.galvivo.message.ResourceIds
import cn.galvivo.message.bean.Conversation
import cn.galvivo.message.bean.NormalConversation
import cn.galvivo.ui.CircleImageView
import cn.galvivo.ui.RoundRectImageView
import cn.galvivo.module_chat.util.inflaterFrom

class ConversationAdapter(private val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stored as passed, not copied; null counts as an empty list.
     */
    private var conversations: List<Conversation>? = null
    /**
     * All three callbacks stay null until setCallBacks is called; a tap on a row or avatar before
     * then does nothing.
     */
    private var iconCallBack: ((Conversation) -> Unit)? = null
    private var itemCallBack: ((Conversation) -> Unit)? = null
    private var itemLongCallBack: ((Conversation) -> Unit)? = null
    /**
     * Keyed by conversation identify; onBindViewHolder drops an entry whenever that conversation
     * binds with no unread messages.
     */
    private val atMentions = mutableMapOf<String, String>()

    /**
     * Only a NormalConversation whose group @ list is non-empty changes the tips view: it gets the
     * mention text and becomes visible. Otherwise the view keeps what the earlier binding steps
     * set, so this call overrides the unread count and the mute step's hiding only when a mention
     * exists.
     */
    fun showAtMention(conv: Conversation, tips: TextView) {
        if (conv is NormalConversation) {
            if (conv.conversation?.groupAtInfoList?.isNotEmpty() == true) {
                tips.text = "有人@你"
                tips.visibility = View.VISIBLE
                atMentions[conv.identify]
            }
        }
    }

    override fun getItemCount(): Int {
        return conversations?.size ?: 0
    }

    /**
     * Replaces the list and redraws every row; passing null empties it.
     */
    fun setConversations(conversations: List<Conversation>?) {
        this.conversations = conversations
        notifyDataSetChanged()
    }

    /**
     * Callbacks are read at click time, so they may be set before or after rows are bound.
     */
    fun setCallBacks(
            iconCallBack: (Conversation) -> Unit,
            itemCallBack: (Conversation) -> Unit,
            itemLongCallBack: (Conversation) -> Unit
    ) {
        this.iconCallBack = iconCallBack
        this.itemCallBack = itemCallBack
        this.itemLongCallBack = itemLongCallBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ContentHolder(parent.inflaterFrom().inflate(LayoutIds.itemConversation, parent, false))
    }

    /**
     * Either view or both may be given; each non-null one gets the url loaded cropped, with the
     * default avatar as placeholder.
     */
    fun loadAvatar(
            groupAvatar: RoundRectImageView? = null,
            ungroupAvatar: CircleImageView? = null,
            url: String?
    ) {
        if (groupAvatar != null) {
            ImageLoader.loadCropped(context, url, DrawableIds.defaultAvatar, groupAvatar)
        }
        if (ungroupAvatar != null) {
            ImageLoader.loadCropped(context, url, DrawableIds.defaultAvatar, ungroupAvatar)
        }

    }

    /**
     * The !! holds because RecyclerView binds only positions below getItemCount, which is 0 for a
     * null list. The steps run in a fixed order, ending with revoke state, mute and mention, and
     * later steps overwrite views that earlier ones touched.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contentHolder = holder as ContentHolder
        val conversation = conversations!![position]

        conversation.setLastMessageSummary(
                contentHolder.messageView,
                contentHolder.identifyView,
                contentHolder.nameView,
                contentHolder.extraIcon
        )
        // Reset because holders are recycled: bindAvatar may have hidden this view for a group
        // row, and the category branch below needs it shown.
        contentHolder.ungroupAvatar.visibility = View.VISIBLE
        val layoutParam = contentHolder.ungroupAvatar.layoutParams
        val layoutParamGroup = contentHolder.groupAvatar.layoutParams
        val layoutParamName = contentHolder.nameView.layoutParams as ViewGroup.MarginLayoutParams
        val layoutParamsContent = contentHolder.llAll.layoutParams
        // A missing or 0 elder_mode gives 52dp avatars, a 15dp name top margin and an 80dp row;
        // any other value gives 64dp, 13dp and 90dp. The setting is read on every bind, so a
        // change shows as rows rebind.
        if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
            layoutParam.width = DensityUtils.dp2px(52f)
            layoutParam.height = DensityUtils.dp2px(52f)
            layoutParamGroup.width = DensityUtils.dp2px(52f)
            layoutParamGroup.height = DensityUtils.dp2px(52f)
            layoutParamName.topMargin = DensityUtils.dp2px(15f)
            layoutParamsContent.height = DensityUtils.dp2px(80f)
        } else {
            layoutParam.width = DensityUtils.dp2px(64f)
            layoutParam.height = DensityUtils.dp2px(64f)
            layoutParamGroup.width = DensityUtils.dp2px(64f)
            layoutParamGroup.height = DensityUtils.dp2px(64f)
            layoutParamName.topMargin = DensityUtils.dp2px(13f)
            layoutParamsContent.height = DensityUtils.dp2px(90f)
        }
        // Reassigning the params asks each view for a new layout, which mutating the objects alone
        // would not do.
        contentHolder.ungroupAvatar.layoutParams = layoutParam
        contentHolder.groupAvatar.layoutParams = layoutParamGroup
        contentHolder.nameView.layoutParams = layoutParamName
        contentHolder.llAll.layoutParams = layoutParamsContent
        val category = conversation.category
        // A non-empty category always uses the circular avatar whatever the type, loading iconUrl,
        // or an empty string, with the default placeholder.
        if (StringUtils.isNotEmpty(category)) {
            contentHolder.groupAvatar.visibility = View.GONE
            ImageLoader.loadCropped(context, conversation.iconUrl
                    ?: "", DrawableIds.defaultAvatar, contentHolder.ungroupAvatar)
        } else {
            bindAvatar(contentHolder, conversation)
        }

        // Without a name, the identify fills both the name and identify views, and both become
        // empty when it is null too.
        if (StringUtils.isNotEmpty(conversation.name)) {
            contentHolder.nameView.text = conversation.name
        } else {
            contentHolder.nameView.text = conversation.identify ?: ""
            contentHolder.identifyView.text = conversation.identify ?: ""
        }

        contentHolder.timeView.text =
                DateFormatter.formatRelativeDate(DateUtil.toDate(conversation.lastMessageTime))
        // Zero or less hides the badge and gives the message text a 16dp end margin; above zero
        // shows the count with only 4dp, so 150 reads as 99+ and 7 reads as 7.
        val unreadNum: Long = conversation.unreadNum
        if (unreadNum <= 0) {
            contentHolder.tvUnread.visibility = View.GONE
            if (atMentions.containsKey(conversation.identify)) {
                atMentions.remove(conversation.identify)
            }
            val layoutParamsMsgView =
                    contentHolder.messageView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParamsMsgView.marginEnd = DensityUtils.dp2px(16f)
            contentHolder.messageView.layoutParams = layoutParamsMsgView
        } else {
            contentHolder.tvUnread.visibility = View.VISIBLE
            val unread = unreadNum.toString()
            val layoutParamsMsgView =
                    contentHolder.messageView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParamsMsgView.marginEnd = DensityUtils.dp2px(4f)
            contentHolder.messageView.layoutParams = layoutParamsMsgView
            contentHolder.tvUnread.text = if (unreadNum > 99) "99+" else unread
            // Colour and background are set on every bind; setRevokeMessage below also receives
            // this badge view.
            contentHolder.tvUnread.setTextColor(
                    ContextCompat.getColor(
                            context,
                            ResourceIds.unreadTextColor
                    )
            )
            contentHolder.tvUnread.background =
                    context.getResources().getDrawable(DrawableIds.unreadBackground)
        }
        if (conversation.isConversationTop) {
            contentHolder.topIcon.visibility = View.VISIBLE
        } else {
            contentHolder.topIcon.visibility = View.GONE
        }
        // Runs after the badge step and before the mute and mention steps, which can still hide or
        // replace what it sets.
        conversation.setRevokeMessage(contentHolder.messageView, contentHolder.tvUnread)

        if (conversation is NormalConversation) {
            // A recvOpt of 0 keeps the badge chosen above; any other value shows the mute icon,
            // hides the badge even when the unread count is above zero and restores the 16dp
            // margin. Other conversation kinds never show the mute icon.
            if (conversation.conversation.recvOpt == 0) {
                contentHolder.muteIcon.visibility = View.GONE
            } else {
                contentHolder.muteIcon.visibility = View.VISIBLE
                contentHolder.tvUnread.visibility = View.GONE
                val layoutParamsMsgView =
                        contentHolder.messageView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParamsMsgView.marginEnd = DensityUtils.dp2px(16f)
                contentHolder.messageView.layoutParams = layoutParamsMsgView
            }
        } else {
            contentHolder.muteIcon.visibility = View.GONE
        }
        // Being last, a mention replaces the badge text and shows it even for a muted
        // conversation.
        showAtMention(conversation, contentHolder.tvUnread)
    }

    /**
     * Type 1 uses the circular view and any other type the rounded-rect one, hiding the other.
     * With no iconUrl, the default avatar drawable is set directly instead of going through the
     * image loader.
     */
    fun bindAvatar(holder: ContentHolder, conversation: Conversation) {
        if (conversation.type == 1) {
            holder.groupAvatar.visibility = View.GONE
            holder.ungroupAvatar.visibility = View.VISIBLE
            if (StringUtils.isNotEmpty(conversation.iconUrl)) {
                loadAvatar(ungroupAvatar = holder.ungroupAvatar, url = conversation.iconUrl)
            } else {
                holder.ungroupAvatar.setImageDrawable(context.resources.getDrawable(DrawableIds.defaultAvatar, null))
            }
        } else {
            holder.ungroupAvatar.visibility = View.GONE
            holder.groupAvatar.visibility = View.VISIBLE
            if (StringUtils.isNotEmpty(conversation.iconUrl)) {
                loadAvatar(groupAvatar = holder.groupAvatar, url = conversation.iconUrl)
            } else {
                holder.groupAvatar.setImageDrawable(context.resources.getDrawable(DrawableIds.defaultAvatar, null))
            }
        }
    }

    fun getConversations(): List<Conversation>? {
        return conversations
    }

    /**
     * Inner, so its listeners read the adapter's current list and callbacks. Each listener checks
     * the adapter position first: it is -1 while the row has no position, and the size check keeps
     * a stale position from indexing past the list.
     */
    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvUnread: TextView = view.findViewById(MessageIds.tvUnread)
        val timeView: TextView = view.findViewById(MessageIds.tvTime)
        val messageView: TextView = view.findViewById(MessageIds.tvMessage)
        val groupAvatar: RoundRectImageView = view.findViewById(MessageIds.groupAvatar)
        val topIcon: ImageView = view.findViewById(MessageIds.ivTop)
        val ungroupAvatar: CircleImageView = view.findViewById(MessageIds.ungroupAvatar)
        val nameView: TextView = view.findViewById(MessageIds.tvName)
        val itemLayout: RelativeLayout = view.findViewById(MessageIds.rlItem)
        val identifyView: TextView = view.findViewById(MessageIds.tvIdentify)
        val muteIcon: ImageView = view.findViewById(MessageIds.ivMute)
        val llAll: LinearLayout = view.findViewById(MessageIds.llAll)
        val extraIcon: ImageView = view.findViewById(MessageIds.ivExtra)

        init {
            itemLayout.setOnClickListener { v ->
                if (adapterPosition >= 0 && adapterPosition < conversations?.size ?: 0) {
                    if (itemCallBack != null) {
                        itemCallBack!!(conversations!![adapterPosition])
                    }
                }
            }
            // Always returns true, so the long press is consumed and no ordinary click follows it,
            // even when no long-press callback is set.
            itemLayout.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    if (adapterPosition >= 0 && adapterPosition < conversations?.size ?: 0) {
                        if (itemLongCallBack != null) {
                            itemLongCallBack!!(conversations!![adapterPosition])
                        }
                    }
                    return true
                }
            })
            // Both avatar views send the same conversation to iconCallBack, so a tap acts alike
            // whichever avatar the row shows.
            ungroupAvatar.setOnClickListener { v ->
                if (adapterPosition >= 0 && adapterPosition < conversations?.size ?: 0) {
                    if (iconCallBack != null) {
                        iconCallBack!!(conversations!![adapterPosition])
                    }
                }
            }
            groupAvatar.setOnClickListener { v ->
                if (adapterPosition >= 0 && adapterPosition < conversations?.size ?: 0) {
                    if (iconCallBack != null) {
                        iconCallBack!!(conversations!![adapterPosition])
                    }
                }
            }
        }
    }
}
