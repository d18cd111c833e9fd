/*
 * Lists the user's groups page by page and returns the tapped group's id as the result. The first
 * page loads on create and replaces the list. Scrolling to the end asks for the next page from
 * start, the count of groups received so far, and appends it. isLoading stops a second request
 * from starting while one is pending, and any state the view model posts, errors included, clears
 * it.
 */
package cn.galvivo.module_chat.activity

import account.AccountManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.basics.BaseActivity
import cn.galvivo.module_chat.R
import cn.galvivo.module_chat.adapter.GroupListAdapter
import cn.galvivo.module_chat.inter.LoadMoreListener
import cn.galvivo.module_chat.viewmodel.GroupListViewModel
import cn.galvivo.ui.MyLinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import util.ToastUtils2

/**
 * Group picker for sharing: the groups of the logged-in user; the picked group's id goes back to
 * the caller as "byGroupId".
 */
@Route(path = "/chat/group_list")
class GroupListActivity : BaseActivity() {

    companion object {
        const val LENGTH = 20
        const val PLACE = "share"
        const val GROUP_ID = "byGroupId"
    }

    /**
     * Offset of the next page. Success sets it to the first page's size and each LoadMore adds its
     * page size, e.g. 20, then 40 after two full pages.
     */
    private var start = 0
    private var isLoading = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyText: TextView
    private val contentAdapter by lazy { GroupListAdapter(this) }
    private val viewModel by viewModels<GroupListViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)
        recyclerView = findViewById(R.id.rv_group_list)
        emptyText = findViewById(R.id.tv_group_list_empty)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        recyclerView.layoutManager = MyLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = contentAdapter
        recyclerView.addOnScrollListener(object : LoadMoreListener() {
            override fun onLoadMore() {
                if (isLoading) return
                isLoading = true
                viewModel.getFriendList(AccountManager.userId.toString(), PLACE, start, LENGTH, true)
            }
        })
        // A null id is sent back as 0. The result goes out on this screen's own starting intent,
        // so it also carries any extras the caller put in.
        contentAdapter.setOnItemClickListener { groupId ->
            intent.putExtra(GROUP_ID, groupId ?: 0)
            setResult(RESULT_OK, intent)
            finish()
        }
        viewModel.state.observe(this) { state ->
            isLoading = false
            when (state) {
                is GroupListViewModel.ListState.Success -> {
                    val groups = state.data?.list
                    start = groups?.size ?: 0
                    contentAdapter.setGroups(groups)
                    emptyText.visibility = if (groups.isNullOrEmpty()) View.VISIBLE else View.GONE
                }
                is GroupListViewModel.ListState.LoadMore -> {
                    start += state.data?.list?.size ?: 0
                    contentAdapter.addGroups(state.data?.list)
                }
                is GroupListViewModel.ListState.Error -> ToastUtils2.showShort(state.exception.message ?: "")
            }
        }
        // Set before the first request so a scroll event during it cannot start a page request
        // while start is still 0.
        isLoading = true
        viewModel.getFriendList(AccountManager.userId.toString(), PLACE, 0, LENGTH, false)
    }
}
