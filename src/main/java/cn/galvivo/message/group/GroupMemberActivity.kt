/*
 * Shows the members of one group in a five-column grid and opens a member's route when it is
 * tapped. onCreate binds the views, reads the group id from the intent and asks GroupInfoModel for
 * every member. The callback either fills the adapter, attaches the grid layout and adapter and
 * sets the count label, or shows the error in a toast. Tapping a member's child view turns that
 * member's route into JSON and passes it to RouteDispatcher.
 */
package cn.galvivo.message.group

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.route.RouteDispatcher
import util.ToastUtils2
import cn.galvivo.basics.BaseActivity
import app.res.ids.LayoutIds
import cn.galvivo.message.MessageIds
import cn.galvivo.message.adapter.GroupMemberAdapter
import cn.galvivo.message.bean.Member
import cn.galvivo.message.viewmodel.GroupInfoModel
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import org.json.JSONObject

/**
 * 查看群组成员列表
 */

class GroupMemberActivity : BaseActivity() {

    private lateinit var mRvMember: RecyclerView
    private lateinit var mIvBack: ImageView
    /**
     * Stays null until onCreate reads it, and the !! below throws if the intent carries no
     * "group_id".
     */
    private var groupId: String? = null
    private lateinit var mTVMemberNumber: TextView
    private var memberAdapter = GroupMemberAdapter()
    private val groupInfoModel = GroupInfoModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_group_member)
        mRvMember = findViewById(MessageIds.rv_member)
        mTVMemberNumber = findViewById(MessageIds.tv_memberNumber)
        mIvBack = findViewById(MessageIds.iv_back)
        groupId = intent.getStringExtra("group_id")
        mIvBack.setOnClickListener { onBackClick(this@GroupMemberActivity, it) }
        groupInfoModel.getAllGroupMember(this@GroupMemberActivity, groupId!!) { success, groupMember, errorMessage ->
            run {
                // The layout manager and adapter are attached only on success, so after a failure
                // the list has no adapter at all.
                if (success) {
                    // A success that arrives with a null group or a null member list throws here.
                    memberAdapter.addData(groupMember?.members!!)
                    mRvMember.layoutManager = GridLayoutManager(this@GroupMemberActivity, 5)
                    mRvMember.adapter = memberAdapter
                    // The count comes from the list size, so a group with 12 members ends the
                    // label with "(12)".
                    mTVMemberNumber.text = "\u7fa4\u6210\u5458(" + (groupMember?.members?.size?:0) + ')'
                } else {
                    ToastUtils2.showShort(errorMessage)
                }
            }
        }
        // The member view must be registered as clickable, or the child click listener below never
        // fires for it.
        memberAdapter.addChildClickViewIds(MessageIds.member_view)
        memberAdapter.setOnItemChildClickListener { adapter, view, position ->
            openMemberRoute(adapter, view, position)
        }
    }

    companion object {
        private fun onBackClick(activity: GroupMemberActivity, view: View) {
            activity.finish()
        }

        private fun openMemberRoute(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // The cast holds only while the adapter's items are Member objects.
            val item = adapter.getItem(position) as Member
            // The route is turned into a JSON string with Gson, then parsed again, because
            // handleRoute takes a JSONObject.
            val fb = GsonUtils.toJson(item.route)
            RouteDispatcher.handleRoute(JSONObject(fb))
        }
    }

}
