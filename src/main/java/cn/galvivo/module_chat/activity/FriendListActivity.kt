/*
 * Shows a paged list of followed accounts for the user id passed in, and returns the tapped one to
 * the caller. onCreate binds the views and then runs three steps in order. initView wires refresh,
 * scroll paging and item taps, initData requests page 1, and observeViewModel applies results.
 * page, isLoading and userId are shared across these callbacks. Refresh and load-more set
 * isLoading, and the userData, loadMoreData and errorMsg observers each clear it. Tapping an item
 * puts its id under USER_ID into the launching intent and finishes with RESULT_OK.
 */
package cn.galvivo.module_chat.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.ColorRes
import app.ui.dialog.IdRes
import app.ui.dialog.LayoutRes
import util.ToastUtils2
import cn.galvivo.basics.BaseActivity
import cn.galvivo.module_chat.adapter.FriendListAdapter
import cn.galvivo.module_chat.bean.UserFriend
import cn.galvivo.module_chat.inter.LoadMoreListener
import cn.galvivo.module_chat.reposity.ChatRepositoryFactory
import cn.galvivo.module_chat.reposity.FriendListRepository
import cn.galvivo.module_chat.viewmodel.FriendListViewModel
import cn.galvivo.ui.MyLinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 好友列表
 */
@Route(path = "/chat/friend_list")
class FriendListActivity : BaseActivity() {
    var userId: String? = null;
    /**
     * Last page requested; reset to 1 on refresh and incremented before each load-more request.
     */
    var page: Int = 1
    /**
     * Blocks onLoadMore from sending a second request while one is pending.
     */
    var isLoading = false

    companion object {
        /**
         * Page size sent with every friend-list request.
         */
        const val LENGTH = 20
        const val KIND = "following"
        const val USER_ID = "byUserId"
        const val IS_FROM_SHARE = "is_from_share"
    }

    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var blankView: LinearLayout
    lateinit var attentionText: TextView
    lateinit var backButton: ImageView

    internal val contentAdapter: FriendListAdapter by lazy { FriendListAdapter(this) }
    /**
     * The ViewModel is created through ChatRepositoryFactory with a new FriendListRepository.
     */
    val viewModel by viewModels<FriendListViewModel> {
        ChatRepositoryFactory(
            FriendListRepository()
        )
    }

    val layoutManager: MyLinearLayoutManager by lazy { MyLinearLayoutManager(this, RecyclerView.VERTICAL, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 状态栏使用深色图标并设置颜色
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = resources.getColor(ColorRes.status_bar)
        }
        setContentView(LayoutRes.activity_friend_list)
        refreshLayout = findViewById(IdRes.srf_view)
        recyclerView = findViewById(IdRes.rcv_content)
        blankView = findViewById(IdRes.blank_view)
        attentionText = findViewById(IdRes.tv_attention)
        backButton = findViewById(IdRes.iv_back)
        initView()
        initData()
        observeViewModel()
    }

    fun initData() {
        // The caller supplies the id as an Int extra. A missing extra becomes "0", so userId is
        // non-null from here on.
        userId = intent.getIntExtra(USER_ID, 0).toString()
        // Same call as the refresh listener makes; onLoadMore passes true and a higher page
        // instead.
        viewModel.getFriendList(userId ?: "", KIND, 1, LENGTH, false)
    }

    fun observeViewModel() {
        // An error clears the loading flag so scrolling can request again, and stops the refresh
        // spinner.
        viewModel.errorMsg.observe(this, Observer {
            isLoading = false
            refreshLayout.isRefreshing = false
            ToastUtils2.showShort(it)
        })
        viewModel.userData.observe(this, Observer {
            isLoading = false
            refreshLayout.isRefreshing = false
            // An empty or null first page hides both the list and the attention header and shows
            // the blank view.
            if (it == null || it.isEmpty()) {
                blankView.visibility = View.VISIBLE
                refreshLayout.visibility = View.GONE
                attentionText.visibility = View.GONE
            } else {
                blankView.visibility = View.GONE
                refreshLayout.visibility = View.VISIBLE
                attentionText.visibility = View.VISIBLE
                // The adapter gets its own copy rather than the observed list, so appending later
                // does not alter the LiveData value.
                contentAdapter.friends?.clear()
                val friends: MutableList<UserFriend> = mutableListOf()
                friends.addAll(it)
                contentAdapter.friends = friends
            }
        })
        viewModel.loadMoreData.observe(this, Observer {
            isLoading = false
            // Appends the next page to the items already shown, with no blank-view check.
            contentAdapter.addFriends(it)
        })
    }

    fun initView() {
        backButton.setOnClickListener { finish() }
        refreshLayout.setOnRefreshListener {
            isLoading = true
            // Resetting here means the next load-more asks for page 2.
            page = 1
            viewModel.getFriendList(userId ?: "", KIND, 1, LENGTH, false)
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = contentAdapter
        recyclerView.addOnScrollListener(object : LoadMoreListener() {
            override fun onLoadMore() {
                // Example: after the first page loads, page goes from 1 to 2 and page 2 is
                // requested. Further scrolling is ignored until an observer clears isLoading.
                if (isLoading) return
                isLoading = true
                page++
                viewModel.getFriendList(userId ?: "", KIND, page, LENGTH, true)
            }
        })
        contentAdapter.setOnItemClickListener { userFriend ->
            val intent = this.intent
            // A null item leaves the extras unchanged, but the activity still finishes with
            // RESULT_OK.
            userFriend?.let { intent.putExtra(USER_ID, it.id) }
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
