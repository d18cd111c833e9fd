/*
 * Shows the second-level replies under one first-level comment as a RecyclerView list. Each row's
 * text is a styled span string, and the trailing "回复" in it is tappable. Tapping it, or choosing
 * reply from the long-press menu, opens an InputDialog, and sendReply posts the text against
 * firstLevelCommentId and videoId. A long press also offers copy, plus delete or report depending
 * on who wrote the row. Successful sends and deletes change the shared replies list, do a full
 * refresh and report back through ReplyActionListener. The context must also be a LifecycleOwner,
 * because both requests are bound to it with RxBinder.
 */
package cn.galvivo.pgcvideomaker.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import quan.QuanApi
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.bean.CommentBody
import cn.galvivo.pgcvideomaker.bean.CommentDeleteBean
import cn.galvivo.pgcvideomaker.bean.CommentTreeBean
import cn.galvivo.pgcvideomaker.dialog.InputDialog
import cn.galvivo.ui.RoundRectImageView
import app.network.RxBinder
import app.route.RouteDispatcher
import app.ui.dialog.OptionSheetDialog
import io.reactivex.functions.Consumer
import style.Label
import account.AccountManager
import app.util.ClipboardUtils
import app.util.CollectionUtils
import app.util.DensityUtils
import app.util.ImageLoader
import app.util.KeyValueStore
import app.util.Logger
import util.ToastUtils2

/**
 * The replies list is owned and changed in place by the adapter, so the caller's list sees every
 * prepend, append and delete. currentUserId picks the rows that get the author badge, and
 * fragmentManager hosts the input dialog.
 */
class VideoDetailSecondCommentAdapter(val context: Context,
                                      private val replies: MutableList<CommentTreeBean.AllRepliesBean.RepliesBean>,
                                      private val currentUserId: Int, private val videoId: Int, private val firstLevelCommentId: Int, private val fragmentManager: FragmentManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val logTag = "VideoDetailSecondCommentAdapter"
    private var listener: ReplyActionListener? = null

    private var currentHolder: VideoDetailSecondCommentViewHolder? = null
    /**
     * Lets the host react to reply clicks, new replies and deletions, for example to update
     * totals.
     */
    interface ReplyActionListener {
        fun onReplyClick(position: Int)
        fun onReplySuccess()
        fun onDeleteSuccess(count: Int)
    }

    override fun getItemCount(): Int {
        return if (CollectionUtils.isCollectionNotEmpty(replies)) replies.size else 0
    }

    @SuppressLint("NotifyDataSetChanged")
    fun prependReply(
        reply: CommentTreeBean.AllRepliesBean.RepliesBean,
    ) {
        // A full refresh is needed, not only an insert notice, because every click and long-press
        // handler captured its row's position at bind time. After a prepend those positions are
        // one off until each row is bound again.
        replies.add(0, reply)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun appendReplies(datas: List<CommentTreeBean.AllRepliesBean.RepliesBean>) {
        replies.addAll(datas)
        notifyDataSetChanged()
    }

    private fun openReplyDialog(
        reply: CommentTreeBean.AllRepliesBean.RepliesBean, position: Int,
    ) {
        // The listener hears about the click before the dialog opens.
        listener?.onReplyClick(position)
        val inputDialog = InputDialog()
        // The reply being answered is captured here, and its union_id becomes reply_comment_id for
        // the new reply.
        inputDialog.setOnSendListener { content -> sendReply(reply, content) }
        inputDialog.hint = "回复 " + (reply.user_info?.name ?: "")
        inputDialog.show(fragmentManager, "InputDialog")
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        // The cast always holds, because onCreateViewHolder only ever creates this holder type.
        val holder1 = holder as VideoDetailSecondCommentViewHolder
        currentHolder = holder1
        val reply = replies[position]
        val userInfo = reply.user_info
        ImageLoader.loadImage(context, userInfo?.icon_url, holder1.avatar)
        holder1.nameView.text = userInfo?.name
        holder1.commentView.text = buildReplyText(reply, position)
        // Without LinkMovementMethod, the ClickableSpan on the trailing "回复" would not get taps.
        holder1.commentView.movementMethod = LinkMovementMethod.getInstance()

        // The badge shows only when this reply's author id equals the currentUserId given to the
        // constructor.
        if (userInfo != null && currentUserId == userInfo.id) {
            //显示Author角标
            holder1.authorView.visibility = View.VISIBLE
            val params = holder1.authorView.layoutParams
            // A stored "elder_mode" of 0, which is also the default, gives the 34x18dp badge. Any
            // other value gives 38x22dp.
            val isElderMode: Boolean = KeyValueStore.getIntOrDefault("elder_mode", 0) == 0
            if (isElderMode) {
                params.width = DensityUtils.dp2px(34f)
                params.height = DensityUtils.dp2px(18f)
            } else {
                params.width = DensityUtils.dp2px(38f)
                params.height = DensityUtils.dp2px(22f)
            }
        } else {
            //隐藏Author角标
            holder1.authorView.visibility = View.GONE
        }
        holder1.containerLayout.setOnLongClickListener(View.OnLongClickListener {
            // A reply without user info passes -1, which never matches a logged-out user's
            // fallback id of 0, so delete is not offered.
            showReplyMenu(userInfo?.id ?: -1, reply, position)
            true
        })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val mInflate =
            LayoutInflater.from(context).inflate(R.layout.video_comment_second_item, parent, false)
        return VideoDetailSecondCommentViewHolder(mInflate)
    }

    class VideoDetailSecondCommentViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val avatar: RoundRectImageView = itemView.findViewById(R.id.rriv_avatar)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val commentView: TextView = itemView.findViewById(R.id.tv_comment)
        val authorView: TextView = itemView.findViewById(R.id.tv_author)
        val containerLayout: ConstraintLayout = itemView.findViewById(R.id.cl_container)
    }

    /**
     * The text is laid out as "回复 " + name + ": " + content + " " + pass_time + " 回复", and every
     * span offset is counted from the two ends. Example with name "Ann", content "hi" and
     * pass_time "1h": the text is 16 chars, with the name span at 3..8 ("Ann: "), the content span
     * at 8..12, the time color and size at 10..14, and the clickable span at 14..16 ("回复").
     */
    private fun buildReplyText(
        reply: CommentTreeBean.AllRepliesBean.RepliesBean, position: Int,
    ): SpannableStringBuilder {
        val prefix = "回复 "
        val suffix = " 回复"
        val strContent = prefix + reply.reply_user_info?.name + ": " + reply.content + " " + reply.pass_time + suffix
        val end = strContent.length
        val timeLen = reply.pass_time.length
        val ssb = SpannableStringBuilder(strContent)
        //设置"回复"字体样式
        ssb.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF282828")),
            0,
            prefix.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //设置回复人名字样式
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#FFA6A6A6")), prefix.length,
            prefix.length + (reply.reply_user_info?.name?.length ?: 2) + 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //设置内容样式
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#FF282828")),
            prefix.length + (reply.reply_user_info?.name?.length ?: 2) + 2, end - timeLen - 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //设置发送时间字体样式
        ssb.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFA6A6A6")),
            end - timeLen - 4,
            end - 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 设置发送时间字体大小
        ssb.setSpan(
            AbsoluteSizeSpan(DensityUtils.dp2px(14f)),
            end - timeLen - 4,
            end - 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 点击回复 变色
        ssb.setSpan(object : ClickableSpan() {
            // The position passed here is the one captured when the text was built, so it matches
            // the current row only until the list changes again.
            override fun onClick(widget: View) {
                openReplyDialog(reply, position)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FFCE7B4C")
                // The size is in pixels, worked out from 14dp, so the clickable "回复" matches the
                // time text's size.
                ds.textSize = DensityUtils.dp2px(14f).toFloat()
                ds.isUnderlineText = false
            }
        }, end - 2, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun sendReply(reply: CommentTreeBean.AllRepliesBean.RepliesBean, content: String) {
        Logger.logWithTag(logTag, "replyComment")
        val body = CommentBody()
        body.first_level_reply_comment_id = firstLevelCommentId
        body.reply_comment_id = reply.union_id
        body.content = content
        // Casting context to LifecycleOwner throws if the adapter was built with a context that is
        // not one. Binding ties the request to that lifecycle.
        RxBinder.bind<BaseResponse<CommentTreeBean.AllRepliesBean.RepliesBean>>(ApiClient
            .create(QuanApi::class.java).addComment(body, videoId),
            context as LifecycleOwner).subscribe(Consumer { response: BaseResponse<CommentTreeBean.AllRepliesBean.RepliesBean> ->
            if (response.state == 200 && response.data != null) {
                listener?.onReplySuccess()
                if (response.data.route != null) {
                    RouteDispatcher.openRouteMap(response.data.route)
                }
                // The new reply returned by the server goes at the top of the list, after any
                // route it carries has been opened.
                prependReply(response.data)
            } else {
                ToastUtils2.showShort(response.msg)
            }
        }, Consumer { throwable: Any? -> ToastUtils2.showShort(context.getString(R.string.tips_send_failed)) })
    }

    fun setListener(listener: ReplyActionListener) {
        this.listener = listener
    }


    private fun showReplyMenu(
        userId: Int, reply: CommentTreeBean.AllRepliesBean.RepliesBean, position: Int,
    ) {
        val menuItems = ArrayList<Label>()
        menuItems.add(Label("reply", "回复"))
        menuItems.add(Label("copy", "复制"))
        // Delete is offered only when the logged-in user wrote the reply, and report is offered
        // for everyone else. With no logged-in user the id is taken as 0.
        if ((AccountManager.userBean?.id ?: 0) == userId) {
            menuItems.add(Label("delete", "删除"))
        } else {
            menuItems.add(Label("report", "举报"))
        }
        // "cancel" has no branch below, so picking it does nothing in this listener.
        menuItems.add(Label("cancel", "取消"))
        val sheetDialog = OptionSheetDialog(context)
        sheetDialog.setItems(menuItems)
        sheetDialog.setOnItemClickListener { item: Label ->
            when (item.code) {
                "delete" -> {
                    deleteComment(reply.union_id, position)
                }

                "report" -> {
                    // Report only shows a toast, and no request is sent.
                    ToastUtils2.showShort("举报成功")
                }

                "reply" -> {
                    openReplyDialog(reply, position)
                }

                "copy" -> {
                    ClipboardUtils.copyToClipboard(reply.content)
                    ToastUtils2.showShort("复制成功")
                }
            }
        }
        sheetDialog.show()
    }

    /**
     * The row is looked up by its union_id when the server answers. The server's count is passed to
     * the listener so it can update its reply total.
     */
    private fun deleteComment(unionId: String, position: Int) {
        val observable = ApiClient.create(
            QuanApi::class.java
        ).deleteComment(unionId)
        RxBinder.bind<BaseResponse<CommentDeleteBean>>(observable, context as LifecycleOwner).subscribe(
            Consumer { response: BaseResponse<CommentDeleteBean> ->
                if (response.state == 200 && response.data != null) {
                    // Looking the row up by union_id, rather than by the position captured when
                    // the menu opened, removes the right row even if replies were prepended since.
                    val index = replies.indexOfFirst { it.union_id == unionId }
                    // If the row is already gone, nothing is removed, but the listener still gets
                    // the server's count and the list is refreshed.
                    if (index >= 0) replies.removeAt(index)
                    listener?.onDeleteSuccess(response.data.count)
                    notifyDataSetChanged()
                } else {
                    ToastUtils2.showShortWithContext(context, response.msg)
                }
            }, Consumer { t: Any? ->
                ToastUtils2.showShortWithContext(context, context.getString(R.string.tips_response_error))
            })
    }
}
