/*
 * Shows a video's first-level comments as a RecyclerView list, with each row holding its own
 * nested list of second-level replies driven by a VideoDetailSecondCommentAdapter. The full bind
 * builds the row and wires its taps, long press, like toggle and "unfold" bar, and binding the
 * second-to-last row asks for the next page. Every network call goes through QuanApi bound to the
 * context as a LifecycleOwner. Results are written into the shared replies list or the nested
 * adapter, then shown by a partial refresh with a "like", "unfold" or "comment" payload, which the
 * payload overload of onBindViewHolder handles. The host hears about replies, count changes and
 * reply targets through CommentActionListener.
 */
package cn.galvivo.pgcvideomaker.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.bean.CommentBody
import cn.galvivo.pgcvideomaker.bean.CommentTreeBean
import cn.galvivo.pgcvideomaker.dialog.InputDialog
import cn.galvivo.ui.RoundRectImageView
import app.network.RxBinder
import quan.QuanApi
import app.route.RouteDispatcher
import app.util.ClipboardUtils
import app.util.CollectionUtils
import app.util.DensityUtils
import app.util.ImageLoader
import app.util.KeyValueStore
import app.util.Logger
import util.ToastUtils2
import app.ui.dialog.OptionSheetDialog
import style.Label
import account.AccountManager

/**
 * The replies list is changed in place by addAll, add(0) and removeAt, so the caller's list and
 * this adapter share it. The context is cast to LifecycleOwner before every request, so it must
 * implement that interface or each network call throws ClassCastException.
 */
class VideoDetailCommentAdapter(
    private val context: Context,
    private val replies: MutableList<CommentTreeBean.AllRepliesBean.RepliesBean>,
    private val fragmentManager: FragmentManager,
    private val videoId: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional host listener; every use goes through ?. so nothing is reported until setCallBack
     * is called.
     */
    private var callBack: CommentActionListener? = null
    /**
     * Overwritten on every bind, full or partial, so it only points at the holder being bound
     * during that call.
     */
    private lateinit var currentHolder: VideoDetailCommentViewHolder
    /**
     * The item most recently sent to sendLikeAction; the "like" payload branch draws its icon and
     * count from this object rather than from replies[position].
     */
    private var currentReply: CommentTreeBean.AllRepliesBean.RepliesBean? = null
    private var currentUserId = 0
    /**
     * Set once a page of first-level comments comes back empty and never cleared here; it stops
     * the load-more trigger in onBindViewHolder.
     */
    private var reachedEnd = false
    private val logTag = "VideoDetailCommentAdapt"
    /**
     * Ids of first-level comments whose second-level reply pages have run out; checked together
     * with reply_count to decide whether the unfold bar shows.
     */
    private val repliesEnded = HashSet<Int>()

    /**
     * onReplyRequested gets the outer row position and a nested position, with -1 as the nested
     * position when the reply targets the first-level comment itself.
     */
    interface CommentActionListener {
        fun onDataChanged()
        fun onCountChanged(count: Int)
        fun onReplyRequested(parentPos: Int, childPos: Int)
    }

    /**
     * Caches the views of item_video_detail_commnet once per holder; each id looked up here must
     * exist in that layout or findViewById fails at creation.
     */
    class VideoDetailCommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val replyList: RecyclerView = view.findViewById(R.id.rv_list)
        val avatar: RoundRectImageView = view.findViewById(R.id.rriv_avatar)
        val nameView: TextView = view.findViewById(R.id.tv_name)
        val contentView: TextView = view.findViewById(R.id.tv_comment)
        val unfoldView: TextView = view.findViewById(R.id.tv_unfold_reply)
        val unfoldLayout: LinearLayout = view.findViewById(R.id.ll_unfold)
        val likeIcon: ImageView = view.findViewById(R.id.iv_like)
        val likeCountView: TextView = view.findViewById(R.id.tv_like_count)
        val authorView: TextView = view.findViewById(R.id.tv_author)
        val container: ConstraintLayout = view.findViewById(R.id.cl_container)
    }

    /**
     * Requests a page of 10 comments from offset start. A 200 response with null replies only
     * shows the server message, an empty page marks the end, and a non-empty page is appended and
     * inserted at start.
     */
    private fun loadMoreComments(start: Int) {
        ApiClient.ApiServiceFactory.create(QuanApi::class.java).getCommentTree(videoId, start, 10, "lastest", "desc").let {
            RxBinder.bind(it, context as LifecycleOwner).subscribe(
                { putCache ->
                if (putCache.state == 200 && putCache.data != null) {
                    if (putCache.data!!.all_replies == null || putCache.data!!.all_replies.replies == null) {
                        ToastUtils2.showShortWithContext(this.context, putCache.msg)
                        return@subscribe
                    } else if (putCache.data!!.all_replies.replies.size == 0) {
                        this.reachedEnd = true
                    } else {
                        this.replies.addAll(putCache.data!!.all_replies.replies)
                        // start is always replies.size, so the inserted range lines up with the
                        // append: with 20 rows and 10 new ones, positions 20 to 29 are inserted.
                        notifyItemRangeInserted(start, putCache.data!!.all_replies.replies.size)
                    }
                } else {
                    ToastUtils2.showShortWithContext(this.context, putCache.msg)
                }
            }) {
                ToastUtils2.showShortWithContext(this.context, context.getString(R.string.fail_to_get_data))
            }
        }
    }

    /**
     * Exposes the constructor context.
     */
    fun getContext(): Context {
        return this.context
    }

    /**
     * The text is laid out as "content pass_time 回复", and every span offset is counted back from
     * the end, so the label must stay exactly two characters. For content "hi" and pass time "2h"
     * the string has 8 characters: the grey 14dp span covers 2 to 6 (" 2h ") and the clickable
     * span covers 6 to 8 ("回复").
     */
    private fun buildCommentText(bean: CommentTreeBean.AllRepliesBean.RepliesBean, adapter: VideoDetailSecondCommentAdapter, position: Int): SpannableStringBuilder {
        val content = "${bean.content} ${bean.pass_time} 回复"
        val contentSize = content.length
        val passTimeSize = bean.pass_time.length

        // Comment text, then the grey pass time, then a clickable "回复" at the end
        return SpannableStringBuilder(content).apply {
            setSpan(ForegroundColorSpan(Color.parseColor("#FF282828")), 0, contentSize - passTimeSize - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(Color.parseColor("#FFA6A6A6")), contentSize - passTimeSize - 4, contentSize - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(DensityUtils.dp2px(14.0f)), contentSize - passTimeSize - 4, contentSize - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Tapping the label opens the reply dialog for this first-level comment; the
                    // tap only reaches the span because the bind sets LinkMovementMethod on the
                    // text view.
                    showReplyDialog(bean, adapter, position)
                }

                // Replaces the default link look with the accent colour, a 14dp size and no
                // underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#FFCE7B4C")
                    ds.textSize = DensityUtils.dp2px(14.0f).toFloat()
                    ds.isUnderlineText = false
                }
            }, contentSize - 2, contentSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Fetches up to 10 second-level replies of commentId from offset start and appends them to the
     * nested adapter. A page shorter than 10 marks the comment as ended, and the "unfold" payload
     * then redraws only the unfold bar of the outer row.
     */
    private fun loadSecondComments(targetId: Int, commentId: Int, start: Int, adapter: VideoDetailSecondCommentAdapter, position: Int) {
        ApiClient.ApiServiceFactory.create(QuanApi::class.java).getReplyTree(targetId, commentId, start, 10, "lastest", "desc").let {
            RxBinder.bind(it, context as LifecycleOwner).subscribe(
                { putCache ->
                    if (putCache.state == 200 && putCache.data != null) {
                        if (putCache.data!!.all_replies == null || putCache.data!!.all_replies.replies == null) {
                            ToastUtils2.showShortWithContext(this.context, putCache.msg)
                            return@subscribe
                        }
                        Logger.logWithTag(this.logTag, "getSecondComment, it.data.all_replies.replies.size = ${putCache.data!!.all_replies.replies.size}")
                        adapter.appendReplies(putCache.data!!.all_replies.replies)
                        // A short page of second-level replies ends this comment's replies and hides
                        // its unfold bar alone.
                        if (putCache.data!!.all_replies.replies.size < 10) {
                            this.repliesEnded.add(commentId)
                        }
                        // Refreshes just the unfold bar; the nested list updates through the
                        // nested adapter itself.
                        notifyItemChanged(position, "unfold")
                    } else {
                        ToastUtils2.showShortWithContext(this.context, putCache.msg)
                    }
                }) {
                ToastUtils2.showShortWithContext(this.context, context.getString(R.string.fail_to_get_data))
            }
        }
    }

    /**
     * Sends a reply to a first-level comment, with its id as the first-level target and its
     * union_id as the direct target. On success it notifies the host, puts the returned reply at
     * the top of the nested list, makes the nested list visible through the "comment" payload, and
     * opens a route if the response carries one.
     */
    private fun replyComment(bean: CommentTreeBean.AllRepliesBean.RepliesBean, content: String, adapter: VideoDetailSecondCommentAdapter, position: Int) {
        Logger.logWithTag(this.logTag, "replyComment")
        val body = CommentBody().apply {
            this.first_level_reply_comment_id = bean.id
            this.reply_comment_id = bean.union_id
            this.content = content
        }
        ApiClient.ApiServiceFactory.create(QuanApi::class.java).addComment(body, videoId).let {
            RxBinder.bind(it, context as LifecycleOwner).subscribe(
                { putCache ->
                    if (putCache.state == 200 && putCache.data != null) {
                        this.callBack?.onDataChanged()
                        adapter.prependReply(putCache.data!!)
                        notifyItemChanged(position, "comment")
                        putCache.data!!.route?.let { dispatcher ->
                            RouteDispatcher.openRouteMap(dispatcher)
                        }
                    } else {
                        // Unlike the other requests, this toast uses no context argument.
                        ToastUtils2.showShort(putCache.msg)
                    }
                }) {
                ToastUtils2.showShort(this.context.getString(R.string.fail_to_reply_comment))
            }
        }
    }

    /**
     * Compared with each row's user id to show the author badge, and passed into each nested
     * adapter when it is built, so rows already bound keep the old value until they are bound
     * again.
     */
    fun setCurrentUserId(userId: Int) {
        this.currentUserId = userId
    }

    fun setCallBack(callBack: CommentActionListener) {
        this.callBack = callBack
    }

    /**
     * Menu order is reply, copy, then delete or report, then cancel. Delete appears only when the
     * logged-in account id equals userId. A missing account falls back to 0 and a missing
     * commenter arrives as -1, so two missing ids never match.
     */
    private fun showCommentMenu(userId: Int, bean: CommentTreeBean.AllRepliesBean.RepliesBean, adapter: VideoDetailSecondCommentAdapter, position: Int) {
        val labelList = ArrayList<Label>().apply {
            add(Label("reply", "回复"))
            add(Label("copy", "复制"))
            if ((AccountManager.userBean?.id ?: 0) == userId) {
                add(Label("delete", "删除"))
            } else {
                add(Label("report", "举报"))
            }
            add(Label("cancel", "取消"))
        }

        OptionSheetDialog(this.context).apply {
            setItems(labelList)
            setOnItemClickListener {
                // Only "report", "delete", "copy" and "reply" have branches; "cancel" runs no code
                // here.
                when (it.code) {
                    "report" -> ToastUtils2.showShort("举报成功")
                    "delete" -> this@VideoDetailCommentAdapter.deleteComment(bean.union_id, position)
                    "copy" -> {
                        ClipboardUtils.copyToClipboard(bean.content)
                        ToastUtils2.showShort("复制成功")
                    }
                    "reply" -> this@VideoDetailCommentAdapter.showReplyDialog(bean, adapter, position)
                }
            }
        }.show()
    }

    /**
     * Returns 0 whenever CollectionUtils reports the list as not non-empty.
     */
    override fun getItemCount(): Int {
        Logger.logWithTag(this.logTag, "getItemCount, dataList.size = ${this.replies.size}")
        return if (CollectionUtils.isCollectionNotEmpty(this.replies)) this.replies.size else 0
    }

    /**
     * Rebuilds the whole row. A new nested adapter and layout manager are made on every full bind,
     * and the click handlers capture this position, which stays correct because appends go to the
     * end and inserts or deletes at other places trigger a full refresh.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger.logWithTag(this.logTag, "onBindViewHolder, position = $position")
        this.currentHolder = holder as VideoDetailCommentViewHolder
        val item = this.replies[position]

        ImageLoader.loadImage(context, item.user_info?.icon_url, this.currentHolder.avatar)
        this.currentHolder.nameView.text = item.user_info?.name

        // A null replies list gives the nested adapter a fresh empty list that is not stored back
        // on the item.
        val list = if (item.replies != null) item.replies else ArrayList()
        val adapter = VideoDetailSecondCommentAdapter(this.context, list, this.currentUserId, this.videoId, item.id, this.fragmentManager).apply {
            setListener(object : VideoDetailSecondCommentAdapter.ReplyActionListener {
                override fun onReplySuccess() {
                    this@VideoDetailCommentAdapter.callBack?.onDataChanged()
                }

                override fun onDeleteSuccess(count: Int) {
                    this@VideoDetailCommentAdapter.callBack?.onCountChanged(count)
                }

                override fun onReplyClick(parentPos: Int) {
                    // Forwards the outer position as the parent and the nested row's position as
                    // the child.
                    this@VideoDetailCommentAdapter.callBack?.onReplyRequested(position, parentPos)
                }
            })
        }

        this.currentHolder.replyList.adapter = adapter
        this.currentHolder.replyList.layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        this.currentHolder.contentView.text = buildCommentText(item, adapter, position)
        // Needed for the ClickableSpan in the comment text to receive taps.
        this.currentHolder.contentView.movementMethod = LinkMovementMethod.getInstance()

        if (CollectionUtils.isCollectionNotEmpty(item.replies)) {
            this.currentHolder.replyList.visibility = View.VISIBLE
            // The bar shows only when the server count is larger than the loaded replies and the
            // comment is not marked ended; with reply_count 12 and 2 loaded replies it reads
            // "展开10条回复".
            if (item.reply_count > item.replies.size && item.id !in this.repliesEnded) {
                this.currentHolder.unfoldLayout.visibility = View.VISIBLE
                this.currentHolder.unfoldView.text = "展开${item.reply_count - item.replies.size}条回复"
                this.currentHolder.unfoldLayout.setOnClickListener {
                    // The offset is the number of replies held on the item at click time.
                    loadSecondComments(item.target_id, item.id, item.replies.size, adapter, position)
                }
            } else {
                this.currentHolder.unfoldLayout.visibility = View.GONE
            }
        } else {
            this.currentHolder.replyList.visibility = View.GONE
            this.currentHolder.unfoldLayout.visibility = View.GONE
        }

        // Only 1 counts as liked; any other value draws the unliked icon.
        if (item.liked == 1) {
            this.currentHolder.likeIcon.setImageResource(R.drawable.ic_comment_liked)
        } else {
            this.currentHolder.likeIcon.setImageResource(R.drawable.ic_comment_like)
        }
        this.currentHolder.likeCountView.text = item.like_count.toString()

        // The action is chosen from item.liked at click time, so it follows the value already
        // flipped by an earlier success.
        this.currentHolder.likeIcon.setOnClickListener {
            if (item.liked == 1) {
                sendLikeAction(item, "unlike", position)
            } else {
                sendLikeAction(item, "like", position)
            }
        }

        // The badge marks the current user's own comments; elder_mode 0 gives a 34x18dp badge and
        // any other value gives 38x22dp.
        if (item.user_info != null && this.currentUserId == item.user_info!!.id) {
            this.currentHolder.authorView.visibility = View.VISIBLE
            val params = this.currentHolder.authorView.layoutParams
            if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
                params.width = DensityUtils.dp2px(34.0f)
                params.height = DensityUtils.dp2px(18.0f)
            } else {
                params.width = DensityUtils.dp2px(38.0f)
                params.height = DensityUtils.dp2px(22.0f)
            }
            this.currentHolder.authorView.layoutParams = params
        } else {
            this.currentHolder.authorView.visibility = View.GONE
        }

        Logger.logWithTag(this.logTag, "onBindViewHolder, position = $position, mDataList.size = ${list.size}")
        // Fetch the next page when binding the second to last item
        if (position == this.replies.size - 2 && !this.reachedEnd) {
            // Passes the current size as the offset: with 10 rows, binding position 8 asks for
            // comments from offset 10.
            loadMoreComments(this.replies.size)
        }

        this.currentHolder.container.setOnLongClickListener {
            // The id falls back to -1 when user_info is missing, which keeps the delete option
            // away from such rows.
            showCommentMenu(item.user_info?.id ?: -1, item, adapter, position)
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_video_detail_commnet, parent, false)
        return VideoDetailCommentViewHolder(v)
    }

    /**
     * Inserting at the top shifts every row, so a full refresh rebinds them and renews the
     * positions captured by their handlers.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addComment(reply: CommentTreeBean.AllRepliesBean.RepliesBean) {
        this.replies.add(0, reply)
        notifyDataSetChanged()
    }

    private fun showReplyDialog(bean: CommentTreeBean.AllRepliesBean.RepliesBean, adapter: VideoDetailSecondCommentAdapter, position: Int) {
        // Tells the host first, with -1 meaning the reply targets this first-level comment; the
        // text sent from the dialog goes to replyComment.
        this.callBack?.onReplyRequested(position, -1)
        InputDialog().apply {
            setOnSendListener { replyComment(bean, it, adapter, position) }
            hint = "回复 ${bean.user_info?.name ?: ""}"
        }.show(this.fragmentManager, "InputDialog")
    }

    /**
     * On success it passes the server's count to the host before the local list changes, and a
     * union_id not found in the list leaves it unchanged.
     */
    private fun deleteComment(unionId: String, position: Int) {
        ApiClient.ApiServiceFactory.create(QuanApi::class.java).deleteComment(unionId).let {
            RxBinder.bind(it, context as LifecycleOwner).subscribe(
                { putCache ->
                    if (putCache.state == 200 && putCache.data != null) {
                        this.callBack?.onCountChanged(putCache.data!!.count)
                        // Removes the row by its union_id. The full refresh then renumbers every
                        // row.
                        val index = this.replies.indexOfFirst { it.union_id == unionId }
                        if (index >= 0) this.replies.removeAt(index)
                        notifyDataSetChanged()
                    } else {
                        ToastUtils2.showShortWithContext(this.context, putCache.msg)
                    }
                }) {
                ToastUtils2.showShortWithContext(this.context, context.getString(R.string.fail_to_delete_comment))
            }
        }
    }

    /**
     * Records the item for the "like" payload and sends the action. A 200 state is enough here,
     * since data is not checked, and it flips liked with 1 - liked: liked 0 with 5 likes becomes
     * liked 1 with 6.
     */
    private fun sendLikeAction(item: CommentTreeBean.AllRepliesBean.RepliesBean, action: String, position: Int) {
        this.currentReply = item
        ApiClient.ApiServiceFactory.create(QuanApi::class.java).likeComment(item.union_id, action).let {
            RxBinder.bind(it, context as LifecycleOwner).subscribe(
                { putCache ->
                    if (putCache.state == 200) {
                        item.liked = 1 - item.liked
                        if (item.liked == 1) {
                            item.like_count += 1
                        } else {
                            item.like_count -= 1
                        }
                        notifyItemChanged(position, "like")
                    } else {
                        ToastUtils2.showShortWithContext(this.context, putCache.msg)
                    }
                }) {
                ToastUtils2.showShortWithContext(this.context, context.getString(R.string.fail_to_get_data))
            }
        }
    }

    /**
     * Only the first payload is looked at. "like" redraws from currentReply, "unfold" recomputes
     * the bar, and "comment" reveals the nested list, while an empty or unknown payload falls to
     * super, which runs the full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        this.currentHolder = holder as VideoDetailCommentViewHolder
        val item = this.replies[position]
        when {
            payloads.size > 0 && "like" == payloads[0] -> {
                if (this.currentReply != null && this.currentReply!!.liked == 1) {
                    this.currentHolder.likeIcon.setImageResource(R.drawable.ic_comment_liked)
                } else {
                    this.currentHolder.likeIcon.setImageResource(R.drawable.ic_comment_like)
                }
                this.currentHolder.likeCountView.text = this.currentReply?.like_count.toString()
            }
            payloads.size > 0 && "unfold" == payloads[0] -> {
                this.currentHolder.unfoldLayout.visibility = View.GONE
                // Uses the same rule as the full bind but sets no click listener; the one from the
                // last full bind stays on the view.
                if (item.reply_count > item.replies.size && item.id !in this.repliesEnded) {
                    this.currentHolder.unfoldLayout.visibility = View.VISIBLE
                    this.currentHolder.unfoldView.text = "展开${item.reply_count - item.replies.size}条回复"
                } else {
                    this.currentHolder.unfoldLayout.visibility = View.GONE
                }
            }
            payloads.size > 0 && "comment" == payloads[0] -> {
                // The nested list is hidden for comments that had no replies, so the first reply
                // posted must make it visible.
                if (this.currentHolder.replyList.visibility == View.GONE) {
                    this.currentHolder.replyList.visibility = View.VISIBLE
                }
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }
}
