/*
 * Shows one conversation, either one-to-one or group, and lets the user send, forward, recall,
 * copy, resend and delete messages in it. applyIntent resets the header widgets, resolves the
 * conversation id and type, registers view-model listeners and starts the first loads.
 * subscribeViewModel then maps each view-model result onto the MyChatAdapter list, the ChatInput
 * bar and the header views. The adapter's messages list is the shared state: paging,
 * locate-by-seq, revoke and delete handlers all read and change it, looking up indices just before
 * notifying. Results from other screens return through onActivityResult keyed by request code, and
 * EventBus events drive camera capture, list scrolling and welcome replies.
 */
package cn.galvivo.module_chat.activity

import account.AccountManager
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.IMApi
import app.chat.request.CameraGrantedEvent
import app.chat.request.FlagHolder
import app.chat.request.ValueHolder
import app.chat.callback.ClickListener
import app.chat.callback.MessageSentListener
import app.chat.callback.ResultListener
import app.chat.callback.ToggleListener
import cn.galvivo.basics.mvc.SimpleBaseActivity
import cn.galvivo.module_chat.R
import cn.galvivo.module_chat.adapter.MyChatAdapter
import cn.galvivo.module_chat.bean.ChatRoomItemBean
import cn.galvivo.module_chat.bean.CheckSendMessageBean
import cn.galvivo.module_chat.bean.CustomMessageInfo
import cn.galvivo.module_chat.bean.CustomTypeInfo
import cn.galvivo.module_chat.bean.DialogListItem
import cn.galvivo.module_chat.bean.GroupNoticeInfo
import cn.galvivo.module_chat.bean.EvvivoChatDataBean
import cn.galvivo.module_chat.bean.MediaInfo
import cn.galvivo.module_chat.bean.Member
import cn.galvivo.module_chat.bean.NormalConversation
import cn.galvivo.module_chat.bean.UserTag
import cn.galvivo.module_chat.bean.message.CustomMessage
import cn.galvivo.module_chat.bean.message.ImageMessage
import cn.galvivo.module_chat.bean.message.Message
import cn.galvivo.module_chat.bean.message.MessageFactory
import cn.galvivo.module_chat.bean.message.VideoMessage
import cn.galvivo.module_chat.inter.UpLoadMoreListener
import cn.galvivo.module_chat.util.AudioRecorder
import cn.galvivo.module_chat.util.MessageTextExtractor
import cn.galvivo.module_chat.util.showPopupAsDropDown
import cn.galvivo.module_chat.view.ChatInput
import cn.galvivo.module_chat.view.VoiceSendingView
import cn.galvivo.module_chat.viewmodel.ChatDetailViewModel
import cn.galvivo.ui.CustomTextView
import cn.galvivo.ui.MyLinearLayoutManager
import com.blankj.utilcode.util.UriUtils
import cn.galvivo.utils.FileUtil
import com.alibaba.android.arouter.facade.annotation.Route
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import app.util.DensityUtils
import app.util.GroupIdCodec
import app.util.ImageLoader
import app.util.JsonUtils
import app.util.StringUtils
import util.ToastUtils2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import dialog.ListPopupDialog
import app.route.RouteDispatcher
import app.ui.dialog.OptionSheetDialog
import style.Label
import app.stat.EventUtils
import java.io.File

@Route(path = "/chat/chat_activity")
class MyChatDetailActivity : SimpleBaseActivity() {

    /**
     * Conversation id. It is a user id when chatType is 1 and a group chat id containing
     * "group_chat_room" when it is 2. It is compared against friend userIDs and forwarding
     * targets, and is passed on as "" wherever it is null.
     */
    internal var groupId: String? = null
    /**
     * 1 means one-to-one and 2 means group. applyIntent finally derives it from the content of
     * groupId, so that result replaces the "chat_type" extra read just before.
     */
    internal var chatType: Int = 1
    /**
     * Built through NewInstanceFactory, so ChatDetailViewModel is created with its no-argument
     * constructor.
     */
    private val viewModel: ChatDetailViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }

    private lateinit var contentView: RecyclerView
    private lateinit var backIcon: ImageView
    private lateinit var nextButton: CustomTextView
    /**
     * Set together with imagePath by dealShootEvent before the camera starts. The request-code 100
     * branch opens the preview only when both are non-null.
     */
    private var imageUri: Uri? = null
    private var imagePath: String? = null
    private lateinit var noticeLayout: ConstraintLayout
    private lateinit var noticeText: CustomTextView
    private lateinit var titleText: CustomTextView
    private lateinit var topText: CustomTextView
    private lateinit var chatInput: ChatInput
    private lateinit var atLayer: Layer
    private lateinit var atGroup: Group
    private lateinit var atText: CustomTextView
    /**
     * First element of the latest groupMessagesLive emission. onReachTop uses it as the group
     * paging anchor in place of the adapter's first row.
     */
    private var latestMessage: Message? = null
    private lateinit var tagIcon: ImageView
    private lateinit var helloText: CustomTextView
    private lateinit var welcomeLayout: ConstraintLayout
    /**
     * Seq of the pending @ message, or -1 when there is none. onAtClicked ignores negative values,
     * and onReachBottom only pages forward while it is above 0.
     */
    private var atSeq: Long = -1L
    private lateinit var shieldIcon: ImageView
    private lateinit var exitGroupText: CustomTextView
    private lateinit var voiceSending: VoiceSendingView
    /**
     * Forward copy built in onForwardClick and held until the friend list returns with request
     * code 0x12c.
     */
    private var pendingMessage: V2TIMMessage? = null
    /**
     * Seq of the top message at the last history request. A second top-reach with the same first
     * message is ignored, so one anchor is never requested twice.
     */
    private var oldestSeq: Long = 0L
    /**
     * Send precondition taken from chatInfo or groupExtension. It stays null until one of them
     * arrives, and blockIfPhoneUnbound reads it.
     */
    private var checkSendMessage: CheckSendMessageBean? = null

    /**
     * 控制跳转至@消息的按钮是否展示的
     */
    private var isJumpButtonShow: Boolean = false
    /**
     * Created on first use. Its nullable, mutable messages list runs oldest-first, so index 0
     * anchors history paging and the last index is the newest row scrolled to.
     */
    internal val contentAdapter: MyChatAdapter by lazy {
        MyChatAdapter(this)
    }

    /**
     * Notice currently shown in noticeLayout. onNoticeClicked reads its route and id.
     */
    private var groupNotice: GroupNoticeInfo? = null
    /**
     * Kept in a field so dealVoicePlay can switch scrolling on this same instance that initList
     * attaches.
     */
    private val layoutManager: MyLinearLayoutManager by lazy {
        MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Every lateinit view must be bound before initList and applyIntent touch them. The EventBus
     * registration here is paired with the unregister call in onDestroy. Loads start in
     * applyIntent before subscribeViewModel attaches the observers.
     */
    override fun initContent(bundle: Bundle?) {
        contentView = findViewById(R.id.rv_content)
        backIcon = findViewById(R.id.iv_back)
        nextButton = findViewById(R.id.tv_next)
        noticeLayout = findViewById(R.id.cl_notice)
        chatInput = findViewById(R.id.chat_input)
        atLayer = findViewById(R.id.at_layer)
        helloText = findViewById(R.id.tv_hello)
        welcomeLayout = findViewById(R.id.cl_wel)
        shieldIcon = findViewById(R.id.iv_shiled)
        exitGroupText = findViewById(R.id.tv_exit_group)
        atGroup = findViewById(R.id.at_group)
        voiceSending = findViewById(R.id.voice_sending)
        tagIcon = findViewById(R.id.iv_tag)
        noticeText = findViewById(R.id.tv_notice)
        titleText = findViewById(R.id.tv_title_chat)
        topText = findViewById(R.id.tv_top)
        atText = findViewById(R.id.tv_at)
        EventBus.getDefault().register(this)
        initList()
        // 初始化数据
        applyIntent(intent)

        subscribeViewModel()
    }

    /**
     * Attaches the layout manager and adapter, then wires two-way paging, tap-to-collapse, header
     * clicks and row click callbacks.
     */
    private fun initList() {
        contentView.layoutManager = layoutManager
        contentView.adapter = contentAdapter
        contentView.addOnScrollListener(object : UpLoadMoreListener() {
            override fun onReachTop() {
                // Nothing is loaded when the list is empty or the first row is still the one last
                // requested. For example, a first seq of 120 stores 120, and a repeat reach-top
                // before older rows are prepended returns here.
                if (contentAdapter.messages.isNullOrEmpty() || oldestSeq == contentAdapter.messages!![0].message.seq) {
                    return
                }
                oldestSeq = contentAdapter.messages!![0].message.seq
                // One-to-one history is fetched in pages of 20, anchored on the oldest loaded
                // message.
                if (chatType == 1) { //加载更多历史记录
                    viewModel.loadC2CHistory(
                        groupId ?: "", 20,
                        contentAdapter.messages!![0].message, true
                    )
                } else {
                    // Group paging anchors on latestMessage when one exists and otherwise falls
                    // back to the oldest adapter row.
                    val message = latestMessage?.message ?: contentAdapter.messages!![0].message
                    viewModel.loadGroupHistoryMessages(
                        groupId ?: "", 20,
                        message, true
                    )
                }
            }

            override fun onReachBottom() {
                // 群聊中存在待定位的@消息时，继续拉取更新的消息
                if (contentAdapter.messages.isNullOrEmpty() || atSeq <= 0L || chatType != 2) {
                    return
                }
                viewModel.loadNewerMessage(
                    groupId ?: "", 20,
                    contentAdapter.messages!![contentAdapter.messages!!.size - 1]
                )
            }
        })
        // A touch-down clears focus and collapses any input panel. Returning false leaves the
        // event to the RecyclerView, so scrolling and row clicks still work.
        contentView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        chatInput.clearInputFocus()
                        chatInput.setInputMode(ChatInput.InputMode.NONE)
                    }
                }
                return false
            }
        })

        backIcon.setOnClickListener(this::onBackClicked)
        nextButton.setOnClickListener(this::onNextClicked)
        noticeLayout.setOnClickListener(this::onNoticeClicked)
        atLayer.setOnClickListener(this::onAtClicked)
        // A tap opens the delete/resend dialog and a long press opens the popup menu. Null
        // messages are ignored in both.
        contentAdapter.listener = object : MyChatAdapter.ChatItemListener {
            override fun onMessageClick(message: Message?) {
                if (message == null) {
                    return
                }
                showMessageMenu(message)
            }

            override fun onMessageLongClick(v: View?, message: Message?) {
                if (message == null) {
                    return
                }
                showMessagePopup(v, message)
            }
        }
        helloText.setOnClickListener(this::onHelloClicked)
    }

    /**
     * 点击了返回
     */
    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * 点击了设置入口
     */
    private fun onNextClicked(view: View) {
        // A one-to-one chat first fetches the friend blacklist, and friendBlackListLive then opens
        // the sheet. A group opens its settings under request code 103, which is handled in
        // onActivityResult.
        if (chatType == 1) {
            openSetting()
        } else {
            RouteDispatcher.buildPostcard("/group/setting", "")
                    .withString("group_id", groupId ?: "")
                    .navigation(this, 103)
        }
    }

    /**
     * 点击了群聊中的公告
     */
    private fun onNoticeClicked(view: View) {
        // Follows the notice's route when there is one. It then passes the notice id to
        // setHistoryLimit (0 when there is no notice) and hides the banner.
        if (groupNotice?.route != null) {
            RouteDispatcher.handleRoute(JsonUtils.toJSONObject(groupNotice?.route))
        }
        viewModel.setHistoryLimit(groupNotice?.id ?: 0)
        noticeLayout.visibility = View.GONE
    }

    /**
     * 点击了群聊中的@
     */
    private fun onAtClicked(view: View) {
        // The located message comes back through locatedMessage, where it is either scrolled to or
        // fetched.
        if (atSeq < 0L) {
            return
        }
        viewModel.locateMessageBySeq(groupId ?: "", atSeq)
    }

    /**
     * 点击了群聊中的招呼
     */
    private fun onHelloClicked(view: View) {
        // Uses the id converted by GroupIdCodec both for the welcome call and for the tracked
        // event, then hides the banner right away.
        viewModel.dealGroupWelcome(GroupIdCodec.toGroupId(groupId ?: ""))
        welcomeLayout.visibility = View.GONE
        EventUtils.trackEventMap("group_im_button_click", mapOf(
            "group_id" to GroupIdCodec.toGroupId(groupId ?: ""),
            "button_type" to "hello"))
    }

    /**
     * Request codes 100, 103 and 0x12c are passed by this class itself, as is 400 for the preview.
     * 0x190 equals that 400.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                // 拍照结果返回
                if (resultCode == RESULT_OK) {
                    if (imageUri != null && imagePath != null) {
                        val editIntent =
                            Intent(this@MyChatDetailActivity, ImagePreviewActivity::class.java)
                        editIntent.putExtra("path", imagePath)
                        editIntent.putExtra("can_edit", true)
                        startActivityForResult(editIntent, 400)
                    }
                }
            }

            // Handled the same way as the preview result. handleImageResult expects "path" and
            // "isOri" extras.
            200 -> {
                if (resultCode == RESULT_OK) {
                    handleImageResult(data)
                }
            }

            103 -> {
                // resultCode is not checked here. Only a "clear_code" of 101 empties the list. A
                // missing extra gives 102, and missing data gives null, and both leave the list
                // alone.
                val code = data?.getIntExtra("clear_code", 102)
                if (code == 101) {
                    if (!contentAdapter.messages.isNullOrEmpty()) {
                        contentAdapter.messages!!.clear()
                        contentAdapter.notifyDataSetChanged()
                    }
                }
            }

            0x12c -> {
                if (resultCode == RESULT_OK) {
                    val pendingMessage = pendingMessage
                    if (pendingMessage == null) {
                        return
                    }

                    // The phone-binding check runs before the forward is built, so a blocked user
                    // sends nothing.
                    if (blockIfPhoneUnbound()) {
                        return
                    }

                    // A missing extra yields 0, so the target becomes "0".
                    val byUserId = data?.getIntExtra("byUserId", 0) ?: 0

                    val newMessage = MessageFactory.getMessage(pendingMessage)
                    if (newMessage == null) {
                        return
                    }

                    // When the chosen target is the current conversation, the copy is also shown
                    // locally and scrolled to. Otherwise it is only sent. Both paths send with
                    // chatType 1, for example groupId "42" with byUserId 42 takes the first path.
                    if (groupId == byUserId.toString()) {
                        contentAdapter.addMessage(newMessage)
                        viewModel.sendMessage(
                            newMessage,
                            groupId ?: "", true, 1
                        )
                        scrollToLatest(true)
                    } else {
                        viewModel.sendMessage(
                            newMessage, byUserId.toString(),
                            true, 1
                        )
                    }
                }
            }

            0x190 -> {
                if (resultCode == RESULT_OK) {
                    handleImageResult(data)
                }
            }

            0x1f4 -> {
                if (resultCode == RESULT_OK) {
                    // The extra is cast to MediaInfo and wrapped in a VideoMessage. The message is
                    // appended before sending so the row appears at once, and sentMessageLive
                    // later refreshes it.
                    data?.getSerializableExtra("videoInfo")?.let {
                        val info = it as MediaInfo
                        val messageInfo = VideoMessage(info)
                        contentAdapter.addMessage(messageInfo)

                        viewModel.sendMessage(
                            messageInfo, groupId ?: "", false, chatType
                        )
                        scrollToLatest(true)
                    }
                }
            }

            0x258 -> {
                if (resultCode == RESULT_OK) {
                    // An empty or missing list leaves the input untouched. Otherwise the members
                    // are handed to ChatInput as @ targets.
                    val list = data?.getSerializableExtra("at_list") as List<Member>?
                    if (list.isNullOrEmpty()) {
                        return
                    }
                    chatInput.setAtUser(list)
                }
            }
        }
    }

    /**
     * Modal tip dialog with a single button that only dismisses it.
     */
    private fun showFileTooLargeDialog() {
        val dialog = Dialog(this, R.style.tip_dialog)
        dialog.setContentView(R.layout.dialog_tip)
        dialog.findViewById<TextView>(R.id.tv_tip_title).text = "提示"
        dialog.findViewById<TextView>(R.id.tv_tip_content).text = "文件过大，发送失败"
        val okButton = dialog.findViewById<TextView>(R.id.tv_tip_confirm)
        okButton.text = "我知道了"
        okButton.setOnClickListener {
            dialog.dismiss()
        }
        DensityUtils.showDialog(dialog)
    }

    /**
     * Runs for gallery and preview results. It stops on a phone-binding block, a missing file or
     * an oversize file, and otherwise appends the image and sends it optimistically.
     */
    private fun handleImageResult(data: Intent?) {
        if (blockIfPhoneUnbound()) {
            return
        }

        // isOri defaults to false, and a missing path becomes "", which fails the existence check
        // below.
        val isOri = data?.getBooleanExtra("isOri", false) ?: false
        val path = data?.getStringExtra("path") ?: ""
        val socket = File(path)
        if (!socket.exists()) {
            return
        }

        // The limit is 28 × 1024 × 1024 = 29,360,128 bytes. For example, a 30 MB photo shows the
        // dialog and is neither added nor sent.
        if (socket.length() > 28 * 1024 * 1024) {
            showFileTooLargeDialog()
            return
        }

        val messageInfo = ImageMessage(path, isOri)
        contentAdapter.addMessage(messageInfo)

        viewModel.sendMessage(
            messageInfo, groupId ?: "", false, chatType
        )
        scrollToLatest(true)
    }

    /**
     * chatTag 即 from_id（群id或用户id）
     * type 是群聊还是单聊
     */
    internal fun trackChatOpen(chatTag: String, type: Int) {
        // 标记已读
        IMApi.markAsRead(chatTag, type)
    }

    private fun openSetting() {
        // Only starts the fetch. friendBlackListLive delivers the list and calls showFriendMenu.
        viewModel.loadFriendBlackList()
    }

    /**
     * Scans the whole list and returns true if any friend's userID equals groupId.
     */
    private fun isUserBlacklisted(list: List<V2TIMFriendInfo>): Boolean {
        var isInBlackList = false
        for (friend in list) {
            if (friend.userID == groupId) {
                isInBlackList = true
            }
        }
        return isInBlackList
    }

    /**
     * The first entry toggles between unblock and block depending on the blacklist. Clear, report
     * and cancel always follow. Each tap passes the chosen Label to handleSheetAction.
     */
    private fun showFriendMenu(list: List<V2TIMFriendInfo>?) {
        val items = ArrayList<Label>()

        if (!list.isNullOrEmpty() && this.isUserBlacklisted(list)) {
            items.add(Label("remove_black", "解除屏蔽"))
        } else {
            items.add(Label("add_black", "屏蔽消息"))
        }
        items.add(Label("clear_message", "清空聊天"))
        items.add(Label("report", "举报"))
        items.add(Label("cancel", "取消", ContextCompat.getColor(this, R.color.cancel_text)))

        val dialog = OptionSheetDialog(this)
            .apply {
                setItems(items)
                setOnItemClickListener { item ->
                    handleSheetAction(item)
                }
                show()
            }
    }

    private fun handleSheetAction(item: Label) {
        // Maps codes to view-model calls for the current peer. The outcomes arrive via
        // clearHistoryResultLive and blackListResultLive. "cancel" has no case here.
        when (item.code) {
            "report" -> {
                RouteDispatcher.buildPostcard("/chat/report", "").navigation()
            }

            "clear_message" -> {
                viewModel.clearC2CHistoryMessage(groupId ?: "")
            }

            "remove_black" -> {
                viewModel.deleteFromBlackList(listOf(groupId ?: ""))
            }

            "add_black" -> {
                viewModel.addBlackList(listOf(groupId ?: ""))
            }
        }
    }

    /**
     * Returns true only when need_bind_phone is 1 and show_msg is non-empty, and in that case
     * shows the message as a toast. It returns false while checkSendMessage is still null. The
     * callers are image results, forwarding, resend and typed or recorded messages.
     */
    private fun blockIfPhoneUnbound(): Boolean {
        val tip = checkSendMessage
        if (tip != null) {
            if (tip.need_bind_phone == 1) {
                if (StringUtils.isNotEmpty(tip.show_msg)) {
                    ToastUtils2.showShort(tip.show_msg)
                    return true
                }
            }
        }
        return false
    }

    /**
     * With flag true it always jumps to the last row. With false it jumps only when the last row
     * is at most 15 past the first fully visible one: with 100 rows, first visible 90 scrolls (10)
     * but 50 does not (50). If no row is fully visible, the position is -1, so only lists of up to
     * 14 rows scroll.
     */
    private fun scrollToPositionIfNear(flag: Boolean) {
        if (contentAdapter.itemCount > 0) {
            if (flag) {
                contentView.scrollToPosition(contentAdapter.itemCount - 1)
            } else {
                val firstVisiblePosition =
                    (contentView.layoutManager as MyLinearLayoutManager).findFirstCompletelyVisibleItemPosition()

                if (contentAdapter.itemCount - firstVisiblePosition <= 15) {
                    contentView.scrollToPosition(contentAdapter.itemCount - 1)
                }
            }
        }
    }

    /**
     * forceScroll jumps to the last row immediately. Otherwise the check waits delay ms (200 by
     * default), giving the list time to lay out a row just added.
     */
    internal fun scrollToLatest(flag: Boolean, forceScroll: Boolean = false, delay: Long = 200L) {
        if (forceScroll) {
            contentView.scrollToPosition(contentAdapter.itemCount - 1)
        } else {
            contentView.postDelayed({
                scrollToPositionIfNear(flag)
            }, delay)
        }
    }

    /**
     * Registers every observer against this activity's lifecycle. Most handlers change the adapter
     * list and then notify it themselves.
     */
    private fun subscribeViewModel() {
        // For one-to-one info, buttons are set only when chat room items exist. The send check is
        // stored even if it is null. The first user title's url, if non-empty, is loaded into
        // tagIcon, and otherwise the icon is hidden.
        viewModel.chatInfo?.observe(this, { bean ->
            val buttons = ArrayList<List<ChatRoomItemBean>>()
            val chatroom = bean?.chatroom_info
            if (!chatroom.isNullOrEmpty()) {
                buttons.add(chatroom)
            }
            if (buttons.isNotEmpty()) {
                chatInput.setButtonData(buttons, null)
            }
            this.checkSendMessage = bean?.check_send_msg

            val tags: List<UserTag>? = bean?.talk_user?.user_title_list
            if (StringUtils.isNotEmptyCollection(tags)) {
                val tag: String? = bean?.talk_user?.user_title_list?.get(0)?.url
                if (StringUtils.isNotEmpty(tag)) {
                    tagIcon.visibility = View.VISIBLE
                    ImageLoader.loadCropped(this, tag.orEmpty(), R.drawable.tag_placeholder, tagIcon)
                } else {
                    tagIcon.visibility = View.GONE
                }
            } else {
                tagIcon.visibility = View.GONE
            }
        })
        viewModel.groupMessagesLive.observe(this, { messages ->
            if (!messages.isNullOrEmpty()) {
                latestMessage = messages[0]
            }
        })
        viewModel.atInfoErrorLive.observe(this, { msg ->
            trackChatOpen(groupId ?: "", chatType)
        })
        // A recvOpt of 2 shows the shield icon, and any other value hides it.
        viewModel.conversation.observe(this, { conversation ->
            if (conversation is NormalConversation) {
                val isFree = conversation.conversation.recvOpt == 2
                if (isFree) {
                    shieldIcon.visibility = View.VISIBLE
                } else {
                    shieldIcon.visibility = View.GONE
                }
            }
        })
        viewModel.silenceInfo.observe(this, { info ->
            chatInput.setShutUp(info?.other_info?.is_shutup ?: false)//禁言状态
            val buttons = ArrayList<List<ChatRoomItemBean>>()
            val chatroom = info?.chatroom_info
            if (!chatroom.isNullOrEmpty()) {
                buttons.add(chatroom)
            }
            if (buttons.isNotEmpty() && info?.other_info != null) {
                chatInput.setButtonData(buttons, info.other_info)
            }
        })
        // A null emission changes nothing. Otherwise it sets buttons, the send check, the
        // unvisited notice, the member role and mute state, the title and the welcome banner.
        viewModel.groupExtension?.observe(this, { it ->
            if (it != null) {
                val buttons = ArrayList<List<ChatRoomItemBean>>()
                val chatroom = it.chatroom_info
                if (!chatroom.isNullOrEmpty()) {
                    buttons.add(chatroom)
                }
                if (buttons.isNotEmpty()) {
                    chatInput.setButtonData(buttons, it.other_info)
                }
                this.checkSendMessage = it.check_send_msg
                val notice = it.group_notices_info//群公告
                // Only a notice the current user has not visited is shown and kept in groupNotice.
                if (notice != null && !notice.current_user_visited) {//不为空，并且当前用户还未查看过
                    noticeLayout.visibility = View.VISIBLE
                    val noticeText = it.group_notices_info?.text ?: ""
                    this.noticeText.text = noticeText
                    groupNotice = it.group_notices_info
                } else {
                    noticeLayout.visibility = View.GONE
                }

                val detail = it.other_info
                if (detail != null) {
                    chatInput.setIsMaster(detail.master)
                    // Role 0 swaps the input bar for the exit text. Other roles leave the
                    // visibility that applyIntent reset.
                    if (detail.role == 0) {
                        chatInput.visibility = View.GONE
                        exitGroupText.visibility = View.VISIBLE
                    }
                    chatInput.setShutUp(detail.is_shutup)//是否禁言
                }

                val groupInfo = it.group_info
                if (groupInfo != null) {
                    groupInfo.name?.let {
                        // Title is the group name followed by the member count, for example name
                        // "Fans" with 30 members shows "Fans(30)". It is left unchanged when the
                        // name is null.
                        titleText.text = "$it(${groupInfo.member_count})"
                    }
                }
                if (it.group_tip != null) {
                    welcomeLayout.visibility = View.VISIBLE
                    val tip: String = it.group_tip?.text ?: ""
                    topText.text = tip
                    val btn: String? = it.group_tip?.button_text
                    helloText.text = btn ?: ""
                } else {
                    welcomeLayout.visibility = View.GONE
                }
            }
        })
        // Replaces the whole list with a copy of the emission and force-scrolls to the newest row.
        viewModel.messageListLive.observe(this, { list ->
            val items = ArrayList<Message>()
            items.addAll(list)
            contentAdapter.setMessageList(items)
            scrollToLatest(true, true)
        })
        // The flow is only collected while the activity is at least STARTED. Each message is
        // appended, and auto-scroll is skipped while the @ jump button is showing, so the user's
        // position holds.
        lifecycleScope.launchWhenStarted {
            viewModel.newMessageStream.collect { message ->
                contentAdapter.addMessage(message)
                if (!isJumpButtonShow) {
                    scrollToLatest(false)
                }
            }
        }

        // Marks the chat read, labels the jump button for atType 1 or 2, shows it, and stores the
        // seq that onAtClicked and onReachBottom read.
        viewModel.groupAtInfoLive.observe(this, { atInfo ->
            trackChatOpen(groupId ?: "", chatType)

            if (atInfo.atType == 1) {
                atText.text = getString(R.string.someone_at_me)
            } else if (atInfo.atType == 2) {
                atText.text = getString(R.string.someone_at_me)
            }
            showAtGroup()
            atSeq = atInfo.seq
        })

        // Any emission replaces the input bar with the exit text.
        viewModel.selfMemberInfo.observe(this, { info ->
            chatInput.visibility = View.GONE
            exitGroupText.visibility = View.VISIBLE
        })

        viewModel.selfMemberChangeInfo.observe(this, { info ->
            viewModel.loadSilenceInfo(GroupIdCodec.toGroupId(groupId ?: ""))//当前用户禁言状态
        })

        // Searches the loaded rows for the located seq. A non-revoked match is brought into view
        // and the button is hidden. A locally revoked match shows a toast, and because location
        // stays null, it still falls through to findMessages.
        viewModel.locatedMessage.observe(this, { it ->
            val list = contentAdapter.messages
            if (!list.isNullOrEmpty() && it != null) {
                var location: Message? = null
                for (msg in list) {
                    val current = msg.message ?: continue
                    if (current.seq == it.message?.seq) {
                        if (current.status != V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
                            location = msg
                        } else {
                            ToastUtils2.showShort("消息已被撤回")
                        }
                        break
                    }
                }

                if (location != null) {
                    contentAdapter.updateMessagesPlaceholder(contentView, location)
                    hideAtGroup()
                } else {
                    // When the message is not loaded, it is fetched by msgID. foundMessage then
                    // asks for 10 messages around it, and contextMessagesLive replaces the list.
                    val ids = ArrayList<String>()
                    ids.add(it.message.msgID)
                    viewModel.findMessages(ids)
                }
            } else {
                hideAtGroup()
            }
        })

        viewModel.foundMessage.observe(this, { msg ->
            viewModel.loadFrontAndBackMsg(groupId ?: "", 10, msg)
        })

        // Older pages go into the adapter through insertMessages with no position argument, while
        // newer pages pass 1.
        viewModel.loadMoreMessagesLive.observe(this, { it ->
            contentAdapter.insertMessages(it)
        })

        viewModel.newerMessagesLive.observe(this, { items ->
            contentAdapter.insertMessages(items, 1)
        })
        // Replaces the list with the context around the found message. With more than two rows it
        // scrolls to index 1 (2 - 1). It then clears the @ button.
        viewModel.contextMessagesLive.observe(this, { items ->
            val messages = ArrayList<Message>()
            messages.addAll(items)
            contentAdapter.setMessageList(messages)
            if ((contentAdapter.messages?.size ?: 0) > 2) {
                contentView.scrollToPosition(2 - 1)
            }
            hideAtGroup()
        })
        viewModel.forwardedMessageLive.observe(this, { message ->
            val list = contentAdapter.messages
            // Only refreshes the forwarded row when it is still in the list.
            if (!list.isNullOrEmpty() && list.contains(message)) {
                val position = contentAdapter.messages!!.indexOf(message)
                contentAdapter.notifyItemRangeChanged(position, 1)
            }
        })

        // Removes every row whose msgID matches, taking the index before removal because indexOf
        // returns -1 afterwards. Only the first index is notified as removed.
        viewModel.receivedMsgId.observe(this, { id ->
            val list = contentAdapter.messages
            if (!list.isNullOrEmpty()) {
                val last = contentAdapter.messages!!
                val selected = ArrayList<Message>()
                for (item in last) {
                    if (item.message.msgID == id) {
                        selected.add(item)
                    }
                }

                if (selected.isNotEmpty()) {
                    val position = contentAdapter.messages!!.indexOf(selected[0])
                    contentAdapter.messages!!.removeAll(selected)
                    contentAdapter.notifyItemRemoved(position)

                    val item = selected[0]
                    // For group messages, a local tip row is added. It is a custom message of type
                    // 114 with "system_tips" content, created but not sent. Its text is the self
                    // wording when the sender equals AccountManager.userId, and otherwise the
                    // sender's nickName followed by the same phrase.
                    if (item.message.groupID != null) {
                        val customInfo: String
                        if (TextUtils.equals(item.sender, AccountManager.userId.toString())) {
                            val contents = ArrayList<CustomMessage.JoinGroupNotify.ContentInfo>()
                            val contentInfo = CustomMessage.JoinGroupNotify.ContentInfo()
                            contentInfo.content = "您撤回了一条消息"
                            contentInfo.color = "#282828"
                            contents.add(contentInfo)

                            val notify = CustomMessage.JoinGroupNotify()
                            notify.list = contents
                            val detail =
                                CustomTypeInfo("system_tips", "", notify)

                            customInfo =
                                JsonUtils.toJson(
                                    CustomMessageInfo(
                                        114,
                                        detail
                                    )
                                )
                        } else {
                            val contents = ArrayList<CustomMessage.JoinGroupNotify.ContentInfo>()
                            val contentInfo = CustomMessage.JoinGroupNotify.ContentInfo()
                            contentInfo.content = item.message.nickName + "撤回了一条消息"
                            contentInfo.color = "#282828"
                            contents.add(contentInfo)

                            val notify = CustomMessage.JoinGroupNotify()
                            notify.list = contents
                            val detail =
                                CustomTypeInfo("system_tips", "", notify)

                            customInfo =
                                JsonUtils.toJson(
                                    CustomMessageInfo(
                                        114,
                                        detail
                                    )
                                )
                        }

                        val builtMessage = V2TIMManager.getMessageManager().createCustomMessage(
                            customInfo.toByteArray(Charsets.UTF_8), "", null
                        )
                        val build = MessageFactory.getMessage(builtMessage)
                        contentAdapter.addMessage(build)
                    }
                }
            }
        })
        // The index is read before removal. Rows from that index to the end are then refreshed so
        // that following items rebind.
        viewModel.deletedMessageLive.observe(this, { message ->
            val list = contentAdapter.messages
            if (!list.isNullOrEmpty()) {
                val position = contentAdapter.messages!!.indexOf(message)
                contentAdapter.messages!!.remove(message)
                contentAdapter.notifyItemRemoved(position)
                contentAdapter.notifyItemRangeChanged(
                    position,
                    contentAdapter.itemCount
                )
            }
        })
        viewModel.friendBlackListLive.observe(this, { list ->
            showFriendMenu(list)
        })
        viewModel.clearHistoryResultLive.observe(this, { message ->
            val list = contentAdapter.messages
            if (!list.isNullOrEmpty()) {
                contentAdapter.messages!!.clear()
                contentAdapter.notifyDataSetChanged()
            }
        })
        viewModel.customMessageLive.observe(this, { ToastUtils2.showShort(it) })
        viewModel.blackListResultLive.observe(this, { ToastUtils2.showShort(it) })
        // Only shows the shield when recvOpt is 2. It never hides it; applyIntent's reset does
        // that.
        viewModel.groupInfoLive.observe(this, { groupInfo ->
            if (groupInfo != null) {
                val isFree =
                    groupInfo.recvOpt == 2
                if (isFree) {
                    shieldIcon.visibility = View.VISIBLE
                }
            }
        })
        // Refreshes the row of a message whose send finished, then scrolls to the newest row.
        viewModel.sentMessageLive.observe(this, { message ->
            if (message != null && !contentAdapter.messages.isNullOrEmpty()) {
                val pos = contentAdapter.messages!!.indexOf(message)
                contentAdapter.notifyItemRangeChanged(pos, 1)
                scrollToLatest(true)
            }
        })
        viewModel.userInfoLive.observe(this, { info ->
            val title = info?.nickName ?: ""
            titleText.text = title
        })


    }

    /**
     * isJumpButtonShow also gates auto-scroll in the newMessageStream collector, so both must
     * change together.
     */
    private fun hideAtGroup() {
        isJumpButtonShow = false
        atGroup.visibility = View.GONE
        atLayer.visibility = View.GONE
    }

    private fun showAtGroup() {
        isJumpButtonShow = true
        atGroup.visibility = View.VISIBLE
        atLayer.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_detail
    }

    /**
     * Does nothing for a null view or a message still being sent. Copy is shown only for text, and
     * voice hides both forward and copy.
     */
    private fun showMessagePopup(view: View?, message: Message?) {
        if (view == null) {
            return
        }

        // 当消息还在发送中时，直接返回
        val item = message?.message ?: return
        if (item.status == V2TIMMessage.V2TIM_MSG_STATUS_SENDING) {
            return
        }

        val popupWindow = PopupWindow(this)
        val popupView: View = layoutInflater.inflate(R.layout.message_menu, null)
        // Measured with unspecified specs so its size is known before showPopupAsDropDown places
        // it.
        popupView.measure(0, 0)

        val forward: TextView = popupView.findViewById(R.id.forward)
        val delete: TextView = popupView.findViewById(R.id.delete)
        val copy: TextView = popupView.findViewById(R.id.copy)
        val recall: TextView = popupView.findViewById(R.id.recall)

        when (item.elemType) {
            V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
                copy.visibility = View.VISIBLE
            }

            V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> {
                forward.visibility = View.GONE
                copy.visibility = View.GONE
            }

            else -> {
                copy.visibility = View.GONE
            }
        }

        // Recall requires an own message less than two minutes old, comparing seconds × 1000 with
        // the clock. Sent 90 s ago gives 90,000 ≤ 120,000 and is shown, while 3 minutes gives
        // 180,000 and is hidden.
        if (!message.isSelf || (System.currentTimeMillis() - item.timestamp * 1000 > 2 * 60 * 1000)) {
            recall.visibility = View.GONE
        }

        recall.setOnClickListener { onRecallClick(item, message, popupWindow) }
        copy.setOnClickListener { onCopyClick(message, popupWindow) }
        forward.setOnClickListener { onForwardClick(popupWindow, item) }
        delete.setOnClickListener { onDeleteClick(item, message, popupWindow) }

        popupWindow.contentView = popupView
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A transparent background with outside touch lets a tap elsewhere close the popup.
        popupWindow.isOutsideTouchable = true
        popupWindow.update()
        popupWindow.setBackgroundDrawable(
            ColorDrawable(
                Color.parseColor("#00000000")
            )
        )
        popupWindow.showPopupAsDropDown(this, view, message.isSelf)
    }

    private fun onCopyClick(message: Message, popupWindow: PopupWindow) {
        // Copies the extracted plain text under the clip label "message" and closes the popup.
        val text = MessageTextExtractor.extractText(message.message)
        val clipData = ClipData.newPlainText("message", text)
        val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(clipData)
        popupWindow.dismiss()
    }

    private fun onDeleteClick(
        item: V2TIMMessage,
        message: Message,
        popupWindow: PopupWindow
    ) {
        // Deletes the message locally and in the cloud. deletedMessageLive then removes the row.
        val messages = listOf(item)
        viewModel.deleteLocalAndCloudMessage(messages, message)
        popupWindow.dismiss()
    }

    private fun onForwardClick(popupWindow: PopupWindow, item: V2TIMMessage) {
        // Hides the keyboard, stores a forward copy in pendingMessage, and opens the friend list
        // with the current user id. The pick returns under 0x12c.
        popupWindow.dismiss()
        //键盘隐藏
        DensityUtils.hideKeyboard(this)
        pendingMessage = IMApi.createForwardMessage2(item)
        RouteDispatcher.buildPostcard("/chat/friend_list", "")
            .withInt("byUserId", AccountManager.userId)
            .navigation(this, 0x12c)
    }

    private fun onRecallClick(
        item: V2TIMMessage,
        message: Message,
        popupWindow: PopupWindow
    ) {
        // Asks the view model to revoke the message and closes the popup.
        viewModel.revokeMessage(item, message)
        popupWindow.dismiss()
    }

    /**
     * Delete and resend are offered for every tapped message, and handleMessageAction performs the
     * choice.
     */
    private fun showMessageMenu(message: Message) {
        val items = ArrayList<DialogListItem>()
        items.add(DialogListItem("delete", "删除"))
        items.add(DialogListItem("resend", "重新发送"))

        val dialog = ListPopupDialog(this, items)
        dialog.setListener { action, _ ->
            handleMessageAction(message, action, chatType)
        }
        DensityUtils.showDialog(dialog)
    }

    /**
     * Resend passes the same Message object again with the screen's chatType, after the
     * phone-binding check.
     */
    private fun handleMessageAction(message: Message, action: String, chatType: Int) {
        when (action) {
            "delete" -> {
                val item = message.message
                val messages = listOf(item)
                viewModel.deleteLocalAndCloudMessage(messages, message)
            }

            "resend" -> {
                if (blockIfPhoneUnbound()) {
                    return
                }

                viewModel.sendMessage(message, groupId ?: "", false, chatType)
            }
        }
    }

    /**
     * Releases the listeners registered by applyIntent and the EventBus subscription from
     * initContent.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.unregisterListeners()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Clears rows of the previous conversation before applyIntent loads and registers for the new
     * one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (!contentAdapter.messages.isNullOrEmpty()) {
            contentAdapter.messages!!.clear()
            contentAdapter.notifyDataSetChanged()
        }
        applyIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        chatInput.clearInputFocus()
    }

    /**
     * Runs on the main thread after camera permission. If no camera app resolves the intent,
     * nothing happens. Otherwise it creates a temp image file, exposes it as a Uri with read
     * permission, and starts capture with request code 100.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealShootEvent(event: CameraGrantedEvent) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            val file = FileUtil.getTempFile(this, FileUtil.FileType.IMG)
            imageUri = UriUtils.file2Uri(file)
            imagePath = file.path
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(intent, 100)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealVoicePlay(event: FlagHolder) {
        layoutManager.setScrollEnabled(!event.enabled)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealWelcome(event: ValueHolder) {
        viewModel.dealMessageWelcome(GroupIdCodec.toGroupId(groupId ?: ""), event.value)
    }

    /**
     * Shared by first creation and onNewIntent. It hides every conditional header view, resolves
     * the id (a "data" JSON id overrides "from_id"), derives chatType, starts per-type loads, and
     * rebuilds the input callbacks.
     */
    private fun applyIntent(intent: Intent?) {
        val sendBtn = voiceSending

        // 重置各控件的显示状态
        shieldIcon.visibility = View.GONE
        exitGroupText.visibility = View.GONE
        atLayer.visibility = View.GONE
        atGroup.visibility = View.GONE
        noticeLayout.visibility = View.GONE
        welcomeLayout.visibility = View.GONE

        groupId = intent?.getStringExtra("from_id")
        chatType = intent?.getIntExtra("chat_type", 1) ?: 1
        var data = intent?.getStringExtra("data") ?: ""
        if (StringUtils.isNotEmpty(data)) {
            val dataBean: EvvivoChatDataBean =
                JsonUtils.fromJson(data, EvvivoChatDataBean::class.java)
            groupId = dataBean.id
        }

        // An id such as "x_group_chat_room" gives 2, and any id without that text, or a null id,
        // gives 1.
        chatType =
            if (groupId?.contains("group_chat_room") == true) { 2 } else { 1 }
        Log.e("zsdd", "$chatType")
        // The adapter receives the conversation id so rows can be rendered for this chat.
        contentAdapter.chatTag = groupId
        viewModel.registerMessageListener(groupId ?: "")
        // One-to-one marks the chat read and loads chat info, 20 history messages and the peer
        // profile. Groups load history, conversation, info and extension info and register
        // listeners, while the read mark waits for @ info.
        when (chatType) {
            1 -> {
                trackChatOpen(groupId ?: "", chatType)
                viewModel.getAllChatInfo(AccountManager.userId.toString(),null, groupId ?: "")
                viewModel.loadC2CHistory(groupId ?: "", 20, null, false)
                viewModel.loadUserInfo(groupId ?: "")
            }
            else -> {//群聊
                viewModel.registerConversationListener(groupId ?: "")
                viewModel.loadGroupHistoryMessages(groupId ?: "", 20, null, false)
                viewModel.loadGroupConversation(groupId ?: "")
                viewModel.loadGroupInfo(groupId ?: "")
                viewModel.loadGroupExtensionInfo(GroupIdCodec.toGroupId(groupId ?: ""))
                viewModel.registerGroupListener(groupId ?: "")
            }
        }

        // For typed or recorded messages, the phone check runs first. The time header is then set
        // against the previous last row (null for the first message), and the message is appended,
        // sent and scrolled to.
        val listener = object : MessageSentListener {
            override fun onMessageSent(message: Message) {
                if (blockIfPhoneUnbound()) {
                    return
                }

                if (contentAdapter.messages.isNullOrEmpty()) {
                    //第一条有时间文字样式
                    message.setHasTime(null)
                } else {
                    val item = contentAdapter.messages?.get(contentAdapter.messages!!.size - 1)
                    message.setHasTime(item?.message)
                }
                contentAdapter.addMessage(message)
                viewModel.sendMessage(
                    message, groupId ?: "", false, chatType
                )
                scrollToLatest(true)
            }
        }
        // While held, the indicator shows a cancel hint. On release, a cancel stops and hides the
        // indicator, and otherwise its animation starts and it becomes visible.
        val toggle = object : ToggleListener {
            override fun onSwitchOn(isCancel: Boolean) {
                sendBtn.showCancelHint(isCancel)
            }

            override fun onSwitchOff(isCancel: Boolean) {
                if (isCancel) {
                    sendBtn.stopAnimation()
                    sendBtn.visibility = View.GONE
                } else {
                    sendBtn.startAnimation()
                    sendBtn.visibility = View.VISIBLE
                }
            }

        }
        val click = object : ClickListener {
            override fun onClick() {
                scrollToLatest(true)
            }
        }
        chatInput.init(listener, toggle, click, chatType, groupId ?: "")
        // A recording that reaches 60,000 ms (60 s) is stopped. The hold is released, input stops,
        // and the press timer is cancelled.
        val result = object : ResultListener {
            override fun onResult(recorder: AudioRecorder) {
                if (recorder.elapsedTime >= 60000) {
                    chatInput.setHoldVoiceBtn(false)
                    chatInput.stopVoiceInput(false)
                    chatInput.cancelPressTimer()
                }
            }
        }
        chatInput.setRecorderListener(result)
    }

    companion object
}
