/*
 * Lets the user pick members of one group for one of three actions chosen by the type value:
 * mention (1), removal (2) or muting (3). initContent binds the views, then initData reads the
 * group and mode from the intent and asks the view model to load members. initView wires search
 * and the adapter's selection listener, and initSubscribe copies each loaded list into allMembers
 * and the adapter. The selection listener mirrors the adapter's picks into atMembers, which
 * onFinishClick turns into a mention result, a mute and unmute request or a removal request before
 * closing. In mention mode one pick returns at once until the user switches to multi-select; the
 * other modes start in multi-select.
 */
package cn.galvivo.module_chat.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.util.GroupIdCodec

import cn.galvivo.basics.mvc.SimpleBaseActivity
import cn.galvivo.module_chat.R
import cn.galvivo.module_chat.adapter.GroupMemberAdapter
import cn.galvivo.module_chat.bean.Member
import cn.galvivo.module_chat.bean.MuteMember
import cn.galvivo.module_chat.bean.RemoveMember
import cn.galvivo.module_chat.reposity.ChatRepositoryFactory
import cn.galvivo.module_chat.reposity.GroupMemberRepository
import cn.galvivo.module_chat.viewmodel.GroupMemberViewModel
import cn.galvivo.ui.CustomEditText
import cn.galvivo.ui.CustomTextView
import cn.galvivo.ui.MyLinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route

import java.io.Serializable

import org.json.JSONObject

@Route(path = "/chat/group")

class GroupMemberSelectActivity : SimpleBaseActivity() {

    /**
     * GROUP_ID is read both from the data JSON and as a plain extra; IS_MASTER is read only as a
     * boolean extra.
     */
    companion object {
        const val LENGTH = 10
        const val TYPE_ALL = 1
        const val GROUP_ID = "group_id"
        const val IS_MASTER = "is_master"
    }

    private var groupId: String? = null
    /**
     * Compared against typeAt, typeRemove and typeMute below; stays 1 when neither the data JSON
     * nor the extras give a type.
     */
    private var type: Int = 1
    private var isMaster: Boolean = false
    private var atUserList: List<Member>? = null
    private lateinit var rv_content: RecyclerView
    private lateinit var et_input: CustomEditText
    private lateinit var tv_finish: CustomTextView
    private lateinit var iv_close: ImageView
    private lateinit var tv_select: TextView
    private lateinit var tv_title: TextView
    /**
     * The members, moreMembers and searchResults streams of this view model are observed in
     * initSubscribe.
     */
    private val viewModel: GroupMemberViewModel by viewModels {
        ChatRepositoryFactory(GroupMemberRepository())
    }
    private val manager by lazy { MyLinearLayoutManager(this, RecyclerView.VERTICAL, false) }
    private val contentAdapter by lazy { GroupMemberAdapter(this) }
    /**
     * True means one pick finishes the mention screen. toggleSelectMode hands the adapter the old
     * value as multiSelect before flipping it, so false means multi-select with a finish button.
     */
    private var selectMode = true
    /**
     * Replaced on every selection callback with the adapter's current picks; it becomes the
     * mention result, the members to mute or the members to remove.
     */
    private val atMembers = mutableListOf<Member>()
    private var title = ""
    private val typeMute = 3
    private val typeRemove = 2
    private val typeAt = 1
    /**
     * Members already muted according to searchResults; unmuteMembers holds those of them the user
     * touched, as candidates for unmuting, and allMembers is the unfiltered list that search
     * filters and restores.
     */
    private val mutedMembers = mutableListOf<Member>()
    private val unmuteMembers = mutableListOf<Member>()
    private val allMembers = mutableListOf<Member>()

    override fun getLayoutId(): Int {
        return R.layout.group_member_activity
    }

    override fun initContent(savedInstanceState: Bundle?) {
        rv_content = findViewById(R.id.rv_content)
        et_input = findViewById(R.id.et_input)
        tv_finish = findViewById(R.id.tv_finish)
        iv_close = findViewById(R.id.iv_close)
        tv_select = findViewById(R.id.tv_select)
        tv_title = findViewById(R.id.tv_title)
        overridePendingTransition(R.anim.tradition_push_left_in, R.anim.tradition_keep)
        // The portrait lock applies only when SDK_INT is above O.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Views are bound first because initData writes tv_title, and initData runs before
        // initView because initView branches on type.
        initData()
        initView()
        initSubscribe()
    }

    /**
     * The exit animation mirrors the one set on entry.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.tradition_keep, R.anim.tradition_push_right_out)
    }

    private fun initData() {
        // The route page group_member (group settings' mute and remove) hands group_id and type in
        // its data JSON; the chat input's @ hands them as extras.
        val data = JSONObject(intent.getStringExtra("data").orEmpty().ifEmpty { "{}" })
        // A group_id in the JSON wins over the extra; if neither is present groupId is null and
        // the groupId!! calls below throw.
        groupId = data.optString(GROUP_ID, intent.getStringExtra(GROUP_ID))
        groupId = groupId?.let { GroupIdCodec.toGroupId(it) }
        type = data.optInt("type", intent.getIntExtra("type", 1))
        atUserList = intent.getSerializableExtra("at_user_list") as List<Member>?
        isMaster = intent.getBooleanExtra(IS_MASTER, false)
        // The adapter gets the earlier mention picks so they can show as already selected.
        if (!atUserList.isNullOrEmpty()) {
            contentAdapter.preselectedList = atUserList
        }
        if (type == typeAt) {
            title = "选择提醒的人"
            viewModel.getGroupMember(groupId!!)
        } else if (type == typeMute) {
            title = "选择禁言的人"
            viewModel.searchMuteMember(groupId!!, "group_chat_mute")
            // When a picked member matches an already-muted one by user_id, it is stored once in
            // unmuteMembers; onFinishClick later unmutes only those whose select flag ended up
            // false.
            contentAdapter.setOnSelectCallback(object : GroupMemberAdapter.SelectCallback {
                override fun onMemberSelected(member: Member) {
                    for (item in mutedMembers) {
                        if (member.user_id == item.user_id) {
                            if (unmuteMembers.none { it.user_id == member.user_id }) {
                                unmuteMembers.add(member)
                            }
                            break
                        }
                    }
                }
            })
        } else if (type == typeRemove) {
            title = "选择移除的人"
            viewModel.getGroupMember(groupId!!)
        }
        tv_title.text = title
    }

    private fun initSubscribe() {
        viewModel.members.observe(this) {
            allMembers.clear()
            allMembers.addAll(it)
            val memberList = ArrayList<Member>()
            // In mention mode a group master gets an extra first row of type 1 named 所有人. It is
            // not copied into allMembers, so clearing the search text shows the list without it.
            if (type == typeAt && isMaster) {
                val member = Member()
                member.name = "所有人"
                member.type = 1
                memberList.add(member)

            }
            memberList.addAll(it)

            contentAdapter.memberList = memberList
        }

        // Both branches only clear the select flags of the new items, which may be null; the items
        // are not handed to the adapter here.
        viewModel.moreMembers.observe(this) { newList ->
            if (!selectMode) {
                newList.forEach { it?.select = false }
            } else {
                newList.forEach { it?.select = false }
            }
        }


        // In mute mode each result's muted flag becomes its initial select flag, so muted members
        // show as checked. Muted ones are appended to mutedMembers, which is not cleared on a new
        // emission.
        viewModel.searchResults.observe(this) { searchResults ->
            val memberList = ArrayList<Member>()
            searchResults.forEach { bean ->
                val member = Member()
                if (type == typeMute) {
                    member.select = bean.muted
                }
                member.icon_url = bean.icon_url!!
                member.name = bean.name
                member.user_id = bean.user_id
                memberList.add(member)
                if (bean.muted) {
                    mutedMembers.add(member)
                }
            }
            allMembers.clear()
            allMembers.addAll(memberList)
            contentAdapter.memberList = memberList
        }
    }

    private fun initView() {
        updateButtons()
        rv_content.layoutManager = manager
        rv_content.adapter = contentAdapter
        et_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // A fresh copy of allMembers is given so the adapter does not share the backing
                // list.
                if (s != null && s.isEmpty()) {
                    val list = ArrayList<Member>()
                    list.addAll(allMembers)
                    contentAdapter.memberList = list
                } else {
                    val input = s?.toString() ?: "null"
                    if (input.isNotEmpty()) {
                        (contentAdapter.memberList as? MutableList)?.clear()
                        contentAdapter.notifyDataSetChanged()
                        if (allMembers.isNotEmpty()) {
                            // match by name or by user id
                            val filter = allMembers.filter {
                                try {
                                    it.name?.contains(input) == true || it.user_id.toString()
                                        .contains(input)
                                } catch (_: Exception) {
                                    false
                                }
                            }
                            contentAdapter.memberList = filter as ArrayList<Member>
                        }
                    }
                }
            }
        })

        // In mention mode the finish label shows the count, for example two picks give 完成2 in
        // blue, while no picks give a grey 完成.
        contentAdapter.setOnSelectionListener { mList ->
            if (type == typeAt) {

                val boolean = mList.isNotEmpty()
                if (boolean) {
                    tv_finish.text = "完成${mList.size}"
                    tv_finish.setTextColor(ContextCompat.getColor(context, R.color.tag_text_blue))
                    tv_finish.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.shape_bg_btn_color_not_radius
                    )
                } else {
                    tv_finish.text = "完成"
                    tv_finish.setTextColor(ContextCompat.getColor(context, R.color.color_999))
                    tv_finish.background =
                        ContextCompat.getDrawable(context, R.drawable.shape_bg_btn_radius)
                }
            }
            atMembers.clear()
            atMembers.addAll(mList)
            // In single-pick mention mode the first non-empty selection returns at_list with
            // RESULT_OK and closes the screen.
            if (selectMode) {
                if (atMembers.size > 0) {

                    if (type == typeAt) {
                        val intent = Intent()
                        intent.putExtra("at_list", atMembers as Serializable)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
        iv_close.setOnClickListener { onCloseClick(it) }
        tv_finish.setOnClickListener { onFinishClick(it) }
        if (type == typeAt) {
            tv_select.visibility = View.VISIBLE
            tv_select.setOnClickListener { onSelectClick(it) }
        } else {
            tv_select.visibility = View.GONE
            // Called once here, this sets the adapter's multiSelect to true and selectMode to
            // false, so these modes are always multi-select.
            toggleSelectMode()
        }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onFinishClick(view: View) {
        // With nothing picked and nothing to unmute, the other modes just close; mention mode
        // stays open.
        if (atMembers.isEmpty() && unmuteMembers.isEmpty()) {
            if (type != typeAt) {
                finish()
            }
        } else {
            val intent = Intent()
            if (type == typeAt) {
                intent.putExtra("at_list", atMembers as Serializable)
                setResult(Activity.RESULT_OK, intent)
            } else if (type == typeMute) {
                // atMembers become the mute request and touched muted members now unselected
                // become the unmute request. Each is sent only when its id list is non-empty, and
                // the screen closes without waiting for either.
                val muteMember = buildMuteMember(atMembers)
                val unsetMuteMember = buildMuteMember(unmuteMembers.filter { !it.select }.toMutableList())
                if (muteMember.user_id_list.size != 0) {
                    viewModel.setGroupMuteMember(muteMember)
                }
                if (unsetMuteMember.user_id_list.size != 0) {
                    viewModel.removeGroupMuteMember(unsetMuteMember)
                }
            } else if (type == typeRemove) {
                val removeMember = buildRemoveMember(atMembers)
                viewModel.removeGroupMember(removeMember)
            }

            finish()
        }
    }

    private fun onSelectClick(view: View) {
        toggleSelectMode()
    }

    /**
     * multiSelect takes the old selectMode before the flip. Entering multi-select resets the flags
     * and drops rows of type 1. Leaving it in mention mode re-adds 所有人 at index 0 for a master.
     */
    private fun toggleSelectMode() {
        atMembers.clear()
        contentAdapter.clearSelected()
        contentAdapter.multiSelect = selectMode
        selectMode = !selectMode
        updateButtons()
        val memberList = contentAdapter.memberList
        if (!memberList.isNullOrEmpty()) {
            if (!selectMode) {
                memberList.forEach { it.select = false }
                val filterList = contentAdapter.memberList?.filter { it.type != 1 }
                filterList?.forEach { it.select = false }
                contentAdapter.memberList = filterList?.toMutableList()

            } else {
                if (type == typeAt) {
                    val memberArrayList = memberList.toMutableList()
                    if (isMaster) {
                        val member = Member()
                        member.name = "所有人"
                        member.type = 1
                        memberArrayList.add(0, member)
                    }
                    memberArrayList.forEach { it.select = false }
                    contentAdapter.memberList = memberArrayList

                } else {
                    memberList.forEach { it.select = false }
                }
                contentAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun buildMuteMember(list: MutableList<Member>): MuteMember {
        val muteMember = MuteMember()
        muteMember.group_id = groupId!!
        // mute_second is set to the current Unix time in seconds, from currentTimeMillis divided
        // by 1000.
        muteMember.mute_second = System.currentTimeMillis() / 1000
        for (item in list) {
            muteMember.user_id_list.add(item.user_id)
        }
        return muteMember
    }

    /**
     * Collects the user_id of every given member under the current groupId.
     */
    private fun buildRemoveMember(list: MutableList<Member>): RemoveMember {
        val removeMember = RemoveMember()
        removeMember.group_id = groupId!!

        for (item in list) {
            removeMember.user_id_list.add(item.user_id)
        }
        return removeMember
    }

    /**
     * In mention mode, multi-select (selectMode false) shows 取消, a grey finish button and no close
     * icon, while single-pick shows 多选 and only the close icon. Other modes always show the blue
     * finish button; tv_select gets text there even though initView hides it.
     */
    private fun updateButtons() {
        if (type == typeAt) {
            if (!selectMode) {
                tv_select.text = "取消"
                tv_finish.visibility = View.VISIBLE
                iv_close.visibility = View.GONE
                tv_finish.text = "完成"
                tv_finish.setTextColor(ContextCompat.getColor(context, R.color.color_999))
                tv_finish.background =
                    ContextCompat.getDrawable(context, R.drawable.shape_bg_btn_radius)
            } else {
                tv_select.text = "多选"
                tv_finish.visibility = View.GONE
                iv_close.visibility = View.VISIBLE
            }
        } else {
            tv_select.text = "确认"
            tv_finish.visibility = View.VISIBLE
            iv_close.visibility = View.GONE
            tv_finish.setTextColor(ContextCompat.getColor(context, R.color.tag_text_blue))
            tv_finish.background =
                ContextCompat.getDrawable(context, R.drawable.shape_bg_btn_color_not_radius)
        }
    }

}
