/*
 * Builds the message list from two halves that load on their own: server notification rows and a
 * page of IM conversations. Each half is kept in its own field, and each load ends in showList.
 * showList puts the notifications first, hands the joined list to the adapter, posts the unread
 * total on EventBus and shows the empty text when there are no rows. The first refresh while
 * logged in registers one conversation listener, which reloads the IM half on its callbacks until
 * onDestroy removes it. Taps route by conversation kind, and long presses pin, unpin or delete,
 * reloading on success.
 */
package cn.galvivo.message

import account.AccountManager
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.route.RouteDispatcher
import cn.galvivo.message.adapter.ConversationAdapter
import cn.galvivo.message.bean.Conversation
import cn.galvivo.message.bean.NormalConversation
import cn.galvivo.message.bean.SystemConversation
import cn.galvivo.message.reposity.ConversationRepository
import cn.galvivo.message.viewmodel.LoginModel
import cn.galvivo.pgcvideomaker.R
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unread.MessageCountEvent
import util.ToastUtils2

/**
 * The Message tab: the server's notification kinds, then the IM conversations (pinned first, the
 * rest by their latest message). The rows' unread total goes to the main screen's badge.
 */
class MessageFragment : Fragment() {

    private lateinit var listView: RecyclerView
    private lateinit var emptyText: TextView
    /**
     * Lazy, so the adapter is built on first use in onCreateView, once the fragment is attached;
     * requireContext throws before that.
     */
    private val adapter: ConversationAdapter by lazy { ConversationAdapter(requireContext()) }
    /**
     * Each load replaces only its own half and showList rebuilds from both, so a notification load
     * that finishes late does not wipe the conversations, and the reverse.
     */
    private var systemConversations: List<Conversation> = emptyList()
    private var normalConversations: List<Conversation> = emptyList()
    /**
     * Set on the first refresh and never cleared, so resumes and the periodic refresh do not
     * register a second listener.
     */
    private var listener: ConversationRepository.ConversationListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_message, container, false)
        listView = view.findViewById(R.id.rv_conversation)
        emptyText = view.findViewById(R.id.tv_conversation_empty)
        listView.layoutManager = LinearLayoutManager(requireContext())
        listView.adapter = adapter
        adapter.setCallBacks(::onIconClick, ::onItemClick, ::onItemLongClick)
        return view
    }

    override fun onResume() {
        super.onResume()
        if (!AccountManager.isLoggedIn) {
            return
        }
        // The reload is passed to loginIfNeeded as a callback and also run at once, so the list
        // does not wait for that callback.
        LoginModel().loginIfNeeded({ getNewMessage() }, requireActivity())
        getNewMessage()
    }

    /** Reloads the notifications and the conversations; the main screen calls it every 30 s. */
    fun getNewMessage() {
        // The main screen's timer can call this while the fragment is detached, and
        // lifecycleScope, the views and the account checks below need it attached and logged in.
        if (!isAdded || !AccountManager.isLoggedIn) {
            return
        }
        if (listener == null) {
            // Both callbacks given here reload only the IM half; the third lambda does nothing.
            listener = ConversationRepository.addConversationListener2({ loadConversations() }, { loadConversations() }) {}
        }
        // Notifications and conversations load in separate coroutines, so showList can run twice
        // per refresh, once per half, in either order.
        lifecycleScope.launch {
            systemConversations = ConversationRepository.getAllNotificationList(NOTICE_KIND)
            showList()
        }
        loadConversations()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nothing is removed when no refresh ever registered a listener.
        listener?.let { V2TIMManager.getConversationManager().removeConversationListener(it) }
    }

    private fun loadConversations() {
        lifecycleScope.launch {
            try {
                // Loads at most PAGE_COUNT (100) conversations from offset 0, then drops each
                // NormalConversation whose peer userID is listed in SystemConversationIds.ids;
                // rows of other kinds pass the filter unchanged.
                normalConversations = ConversationRepository.getConversationListSuspend(0, PAGE_COUNT) {}
                    .filter { !(it is NormalConversation && SystemConversationIds.ids.contains(it.conversation.userID)) }
            } catch (e: Exception) {
                // On any failure the IM half becomes empty, but the notification half still shows.
                normalConversations = emptyList()
            }
            showList()
        }
    }

    private fun showList() {
        val list = ArrayList<Conversation>()
        list.addAll(systemConversations)
        list.addAll(normalConversations)
        adapter.setConversations(list)
        // The badge total is the sum over all shown rows. For example, a notification row with 2
        // unread and a conversation with 1 posts a count of 3.
        EventBus.getDefault().post(MessageCountEvent(list.sumOf { it.unreadNum }))
        emptyText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun onItemClick(conversation: Conversation) {
        // Marks the row read before routing, for both kinds of row.
        conversation.readAllMessage()
        if (conversation is NormalConversation) {
            val v2 = conversation.conversation
            if (v2.type == V2TIMConversation.V2TIM_GROUP) {
                RouteDispatcher.sendPageWithJson("group", JSONObject().put("id", v2.groupID))
            } else {
                RouteDispatcher.sendPageWithJson("chat", JSONObject().put("id", v2.userID))
            }
        } else if (conversation is SystemConversation) {
            // A route carried by the notice item takes priority; the conversation's own route is
            // used only when the bean, its item or that route is null.
            val route = conversation.systemNoticeBean?.item?.route ?: conversation.route
            RouteDispatcher.openRouteMap(route)
        }
    }

    private fun onIconClick(conversation: Conversation) {
        // Only one-to-one conversations open the peer's profile page from the icon; group and
        // notification icons act like a tap on the row.
        if (conversation is NormalConversation && conversation.conversation.type == V2TIMConversation.V2TIM_C2C) {
            RouteDispatcher.sendPageWithJson("evvivo", JSONObject().put("name", "user_personal_home")
                .put("param", JSONObject().put("id", conversation.conversation.userID)))
        } else {
            onItemClick(conversation)
        }
    }

    /** Pin, unpin or delete an IM conversation. */
    private fun onItemLongClick(conversation: Conversation) {
        if (conversation !is NormalConversation) {
            return
        }
        val pinned = conversation.isPinned
        // Index 0 of the dialog is pin or unpin, depending on the current state; any other index
        // deletes. Both actions reload on success and show the error text on failure.
        val items = arrayOf(getString(if (pinned) R.string.message_unpin else R.string.message_pin),
            getString(R.string.message_delete))
        AlertDialog.Builder(requireContext()).setItems(items) { _, which ->
            if (which == 0) {
                ConversationRepository.pinConversation2(conversation.identify, !pinned, { loadConversations() },
                    { ToastUtils2.showShort(it) })
            } else {
                ConversationRepository.deleteConversation2(conversation.identify, { loadConversations() },
                    { ToastUtils2.showShort(it) })
            }
        }.show()
    }

    companion object {
        /**
         * The kind string passed to getAllNotificationList, so the notification half asks the
         * server for every kind.
         */
        private const val NOTICE_KIND = "all"
        private const val PAGE_COUNT = 100
    }
}
