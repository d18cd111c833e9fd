/*
 * Shows and edits the settings of one group chat. The launching intent's "group_id" is kept raw
 * for IM SDK calls (receive option, the "group_%s" conversation key, clearing history) and
 * converted by GroupIdCodec for model calls and member routes. onCreate binds views, loads the
 * receive-option and pin state once, and wires every listener. onResume reloads group info and a
 * five-member preview each time, so changes made on routed pages show on return. A failed switch
 * request sets its switch back, and the clear-history outcome is returned as the "clear_code"
 * result extra when leaving.
 */
package cn.galvivo.message.group

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.basics.BaseActivity
import res.DrawableIds
import app.res.ids.LayoutIds
import cn.galvivo.message.MessageIds
import cn.galvivo.message.SdkPrivacyHelper
import cn.galvivo.message.adapter.GroupAdapter
import cn.galvivo.message.bean.Conversation
import cn.galvivo.message.bean.KickConfigInfo
import cn.galvivo.message.bean.NormalConversation
import cn.galvivo.message.viewmodel.ConversationStore
import cn.galvivo.message.viewmodel.GroupInfoModel
import cn.galvivo.ui.CheckBoxView
import cn.galvivo.ui.RoundRectImageView
import cn.galvivo.ui.dialog.ListDialog

import com.alibaba.android.arouter.facade.annotation.Route
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMManager

import app.route.RouteDispatcher
import app.util.DensityUtils
import app.util.GroupIdCodec
import app.util.ImageLoader
import app.util.JsonUtils
import app.util.KeyValueStore
import util.ToastUtils2

import kotlin.jvm.internal.Ref

import style.Label

/**
 * 群设置页
 */
@Route(path = "/group/setting")
class GroupSettingActivity : BaseActivity() {

    //清除聊天历史成功的失败的返回码
    private var clearCode = 0 //初始值为0，成功为101，失败为102
    /**
     * Raw intent value, never null after onCreate (missing extra becomes ""). It is the id form
     * used with V2TIMManager and the message model's receive-option calls.
     */
    private var groupIdExtra: String? = null
    /**
     * 是否是群主和管理员
     */
    private var isMaster = false
    /**
     * Created in onCreate right after bindViews; onResume and every handler use it afterwards, so
     * it must not be read before onCreate.
     */
    private lateinit var model: GroupInfoModel
    private lateinit var backButton: ImageView
    private lateinit var memberRecycler: RecyclerView
    private lateinit var announcementLayout: RelativeLayout
    private var announcementText: TextView? = null
    private lateinit var settingLayout: LinearLayout
    private lateinit var memberLayout: LinearLayout
    private lateinit var headImage: RoundRectImageView
    private lateinit var nameText: TextView
    private lateinit var numberText: TextView
    private lateinit var annNameText: TextView
    private var backAnnouncementImage: ImageView? = null
    private lateinit var topSwitch: CheckBoxView
    private lateinit var shieldingSwitch: CheckBoxView
    private lateinit var clearLayout: LinearLayout
    private lateinit var prohibitLayout: LinearLayout
    private lateinit var prohibitText: TextView
    private lateinit var cancelText: TextView
    private lateinit var confirmText: TextView
    private lateinit var removeLayout: LinearLayout
    private lateinit var groupHomeLayout: RelativeLayout
    private lateinit var nullText: TextView
    private lateinit var announcementDivider: View
    /**
     * The three route maps stay null until initData's group info call succeeds, so clicks before
     * that open nothing.
     */
    private var memberManagementRoute: Map<*, *>? = null
    private var groupNoticesRoute: Map<*, *>? = null
    private var groupHomeRoute: Map<*, *>? = null
    /**
     * Filled asynchronously by getConversation2; onTopSwitchChanged wraps it for
     * ConversationStore, and while it is null a pin change leaves the store untouched.
     */
    private var conversation: V2TIMConversation? = null
    //群消息免打扰
    private var shieldingState = 0

    /**
     * One adapter for the activity's lifetime; initData clears its data before refilling so
     * repeated resumes don't stack members.
     */
    private var adapter = GroupAdapter()

    private var autoRemoveLayout: RelativeLayout? = null
    private var autoRemoveText: TextView? = null
    private var autoRemoveSwitch: CheckBoxView? = null
    /**
     * 群组id
     */
    private var groupId: String? = ""

    /**
     * Views must be bound before the model callbacks and listeners below touch them; the
     * clear-history dialog is built once here and reused for every tap on clearLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_group_setting)
        bindViews()
        model = GroupInfoModel()

        val intent = intent
        //对群id转码
        val groupIdValue = intent?.getStringExtra("group_id") ?: ""
        groupIdExtra = groupIdValue
        groupId = GroupIdCodec.toGroupId(groupIdValue)
        // Receive option 0 means normal delivery; any other value is treated as do-not-disturb and
        // stored as 2, the value onShieldingSwitchChanged sends back for a checked switch.
        groupIdExtra?.let { id ->
            model.getGroupsRecvOpt(id, {state->
                if(state == 0) {
                    //正常接收
                    shieldingState = 0;
                    shieldingSwitch.setCheckedInternal(false);
                    updateNameDrawable(false);
                } else {
                    //消息免打扰
                    shieldingState = 2;
                    shieldingSwitch.setCheckedInternal(true);
                    updateNameDrawable(true);
                    shieldingSwitch.refreshThumb()
                }
            }, {ToastUtils2.showShort(it)})

            // Builds the IM conversation key, e.g. raw id "123" gives "group_123";
            // onTopSwitchChanged builds the same key so pinning targets this conversation.
            val key = String.format("group_%s", id ?: "")
            model.getConversation2(key) { conv ->
                conversation = conv
                if (conv != null && conv.isPinned) {
                    topSwitch.setCheckedInternal(true)
                    topSwitch.refreshThumb()
                } else {
                    topSwitch.setCheckedInternal(false)
                }
            }
        }

        memberLayout.setOnClickListener { onMemberSettingClick(this, it) }
        backButton.setOnClickListener { onBackButtonClick(this, it) }

        // The dialog's cancel and confirm views come from its own inflated layout, so they are
        // looked up on that view rather than on the activity.
        val dialog: AlertDialog
        var view = View.inflate(this, LayoutIds.dialog_clear_history, null)
        dialog = AlertDialog.Builder(this).setView(view).create()
        dialog.window?.setBackgroundDrawableResource(SdkPrivacyHelper.default_bg)
        cancelText = view.findViewById(MessageIds.tv_cancel)
        confirmText = view.findViewById(MessageIds.tv_confirm)
        cancelText.setOnClickListener { dismissDialog(dialog, it) }
        confirmText.setOnClickListener { onClearHistoryConfirm(this, dialog, it) }
        clearLayout.setOnClickListener { showClearHistoryDialog(dialog, it) }

        //置顶开关
        topSwitch.setOnCheckedChangeListener { checkBoxView, isChecked ->
            onTopSwitchChanged(this, checkBoxView, isChecked)
        }

        //消息免打扰
        shieldingSwitch.setOnCheckedChangeListener { shieldingSwitch, isChecked ->
            onShieldingSwitchChanged(this, shieldingSwitch, isChecked)
        }

        //自动移除群成员
        autoRemoveSwitch?.setOnCheckedChangeListener { autoRemoveSwitch, isChecked ->
            onAutoRemoveSwitchChanged(this, autoRemoveSwitch, isChecked)
        }

        //禁言
        prohibitLayout.setOnClickListener { onProhibitClick(this, it) }

        //移除群成员
        removeLayout.setOnClickListener { onRemoveClick(this, it) }

        //公告
        announcementLayout.setOnClickListener { onAnnouncementClick(this, it) }

        //群主页
        groupHomeLayout.setOnClickListener { onGroupHomeClick(this, it) }
    }

    /**
     * Reloading here on every resume refreshes member count, mute count, announcement and
     * auto-remove state after the user returns from a routed page.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    fun bindViews() {
        backButton = findViewById(MessageIds.iv_back)
        memberRecycler = findViewById(MessageIds.rv_member)
        announcementLayout = findViewById(MessageIds.rl_announcement)
        settingLayout = findViewById(MessageIds.ll_setting)
        memberLayout = findViewById(MessageIds.ll_member)
        headImage = findViewById(MessageIds.iv_head)
        nameText = findViewById(MessageIds.tv_name)
        numberText = findViewById(MessageIds.tv_number)
        announcementText = findViewById(MessageIds.tv_announcement)
        annNameText = findViewById(MessageIds.tv_annName)
        backAnnouncementImage = findViewById(MessageIds.iv_anBack)
        topSwitch = findViewById(MessageIds.switch_top)
        shieldingSwitch = findViewById(MessageIds.switch_Shielding)
        clearLayout = findViewById(MessageIds.ll_clear)
        prohibitText = findViewById(MessageIds.tv_prohibit)
        prohibitLayout = findViewById(MessageIds.ll_prohibit)
        removeLayout = findViewById(MessageIds.ll_remove)
        groupHomeLayout = findViewById(MessageIds.rl_groupHome)
        nullText = findViewById(MessageIds.tv_null)
        announcementDivider = findViewById(MessageIds.view_ann)

        autoRemoveLayout = findViewById(MessageIds.rl_auto_remove)
        autoRemoveText = findViewById(MessageIds.tv_auto_remove)
        autoRemoveSwitch = findViewById(MessageIds.switch_auto_remove)
    }

    /**
     * Sizes the avatar first: 57dp normally, 64dp when the stored "elder_mode" value is anything
     * but 0.
     */
    fun initData() {
        val params = headImage.layoutParams
        if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
            params.width = DensityUtils.dp2px(57F)
            params.height = DensityUtils.dp2px(57F)
        } else {
            params.width = DensityUtils.dp2px(64F)
            params.height = DensityUtils.dp2px(64F)
        }
        headImage.layoutParams = params

        // A failed request or a response without group_info shows a toast and closes the page, so
        // later fields are only read for an existing group.
        model.getGroupInfo(groupId!!) { success, groupInfoBean, msg ->
            if (!success) {
                ToastUtils2.showShort(msg)
                finish()
                return@getGroupInfo
            }
            if (groupInfoBean?.group_info == null) {
                ToastUtils2.showShort("群组不存在")
                finish()
                return@getGroupInfo
            }
            memberManagementRoute = groupInfoBean?.member_management_route
            groupNoticesRoute = groupInfoBean?.group_notices_display_route

            val groupInfo = groupInfoBean?.group_info
            groupHomeRoute = groupInfo?.route
            //是否是群主或者管理员
            isMaster = groupInfo?.master ?: false
            // Only a master sees the setting section, and within it the auto-remove row depends on
            // show_auto_remove_button; non-masters also lose the announcement divider.
            if (isMaster) {
                settingLayout.visibility = View.VISIBLE
                val showRemove = groupInfoBean?.show_auto_remove_button ?: false
                if (showRemove) {
                    autoRemoveLayout?.visibility = View.VISIBLE
                } else {
                    autoRemoveLayout?.visibility = View.GONE
                }
            } else {
                settingLayout.visibility = View.GONE
                announcementDivider.visibility = View.GONE
            }
            val logoPath = groupInfo?.logo_path
            ImageLoader.loadCropped(this, logoPath, SdkPrivacyHelper.default_bg, headImage)
            nameText.text = groupInfo?.name
            // Example: member_count 12 shows "群成员(12)".
            numberText.text = "群成员(${groupInfo?.member_count})"
            // A missing or zero mute count leaves the label blank; 3 shows "已禁言3人".
            val muteCount = groupInfoBean?.mute_count ?: 0
            if (muteCount == 0) {
                prohibitText.text = ""
            } else {
                prohibitText.text = "已禁言${groupInfoBean?.mute_count}人"
            }
            // A null or empty announcement shows the placeholder text instead of the announcement
            // label.
            val announcement = groupInfoBean?.group_notices_display
            if (announcement == null || announcement.isEmpty()) {
                nullText.visibility = View.VISIBLE
                annNameText.visibility = View.GONE
            } else {
                annNameText.text = groupInfoBean?.group_notices_display
                nullText.visibility = View.GONE
                annNameText.visibility = View.VISIBLE
            }
            // The presence of auto_remove_config alone decides the switch; its plan_text is shown
            // below when present.
            if (null == groupInfoBean?.auto_remove_config) {
                autoRemoveSwitch?.setCheckedInternal(false)
                autoRemoveText?.visibility = View.GONE
            } else {
                autoRemoveSwitch?.setCheckedInternal(true)
                autoRemoveText?.text = groupInfoBean?.auto_remove_config?.plan_text ?: ""
                autoRemoveText?.visibility = View.VISIBLE
            }
        }

        // Requests only 5 members for a preview row; the horizontal layout manager refuses
        // horizontal scrolling, so the row stays fixed.
        model.getGroupMember(this, groupId!!, 5) { success, groupMember, msg ->
            if (success) {
                adapter.data.clear()
                adapter.addData(groupMember?.members!!)
                memberRecycler.layoutManager = object : LinearLayoutManager(this@GroupSettingActivity, LinearLayoutManager.HORIZONTAL, false) {
                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }
                }
                memberRecycler.adapter = adapter
                adapter.notifyDataSetChanged()
            } else {
                ToastUtils2.showShort(msg)
            }
        }
    }

    /**
     * Same result as the back button: always RESULT_OK, with "clear_code" added only after a clear
     * attempt has finished (101 or 102).
     */
    override fun onBackPressed() {
        val intent = Intent()
        if (clearCode != 0) {
            intent.putExtra("clear_code", clearCode)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }

    private val codeSuccess = 101
    private val codeFailure = 102

    /**
     * 清除聊天记录
     */
    class ClearHistoryCallback(private val activity: GroupSettingActivity, private val dialog: AlertDialog) : V2TIMCallback {
        /**
         * Both outcomes dismiss the confirm dialog, so it stays open until the SDK answers; the
         * recorded code is reported when the page closes.
         */
        override fun onSuccess() {
            activity.clearCode = activity.codeSuccess
            dialog.dismiss()
        }

        override fun onError(code: Int, desc: String?) {
            activity.clearCode = activity.codeFailure
            dialog.dismiss()
        }
    }

    /**
     * The Ref wrappers carry the requested pin state and the wrapped conversation into the SDK
     * callback.
     */
    class PinConversationCallback(
            private val pinnedRef: Ref.BooleanRef,
            private val conversationRef: Ref.ObjectRef<Conversation?>,
            private val activity: GroupSettingActivity
    ) : V2TIMCallback {
        override fun onSuccess() {
            // A pinned conversation is inserted at index 0 of the shared ConversationStore list.
            if (pinnedRef.element) {
                if (conversationRef.element != null) {
                    ConversationStore.conversations.add(0, conversationRef.element!!)
                }
            } else {
                if (conversationRef.element != null) {
                    var con: Conversation? = null
                    // The loop keeps the last entry whose identify matches, and only that one
                    // entry is removed.
                    for (conversation1 in ConversationStore.conversations) {
                        if (conversation1.identify == conversationRef.element?.identify) {
                            con = conversation1
                        }
                    }
                    if (con != null) {
                        ConversationStore.conversations.remove(con)
                    }
                }
            }
        }

        /**
         * Any pin failure resets the switch to unchecked, even when the failed request was an
         * unpin.
         */
        override fun onError(code: Int, desc: String?) {
            activity.topSwitch.setCheckedInternal(false)
            activity.topSwitch.refreshThumb()
        }

    }

    /**
     * Sends the chosen day count; the response, not the tapped item, decides the final state:
     * is_open true turns the switch on and shows a non-empty plan_text, anything else turns it off
     * and hides the text.
     */
    fun setKickConfig(days: Int) {
        model.setKickConfig(KickConfigInfo(groupId!!, days), this, {
            if (it?.is_open == true) {
                if (!it.plan_text.isNullOrEmpty()) {
                    autoRemoveText?.text = it.plan_text
                    autoRemoveText?.visibility = View.VISIBLE
                }
                autoRemoveSwitch?.setCheckedInternal(true)
                autoRemoveSwitch?.refreshThumb()
            } else {
                autoRemoveSwitch?.setCheckedInternal(false)
                autoRemoveSwitch?.refreshThumb()
                autoRemoveText?.visibility = View.GONE
            }
        }, {
            ToastUtils2.showShort(it)
        })
    }

    /**
     * Bounds must be set before setCompoundDrawables, which uses the drawable's bounds; the icon
     * goes to the right of the group name with 4dp padding.
     */
    fun updateNameDrawable(shielded: Boolean) {
        var drawable = ResourcesCompat.getDrawable(resources, DrawableIds.ic_shielding, null)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        if (shielded) {
            nameText.setCompoundDrawables(null, null, drawable, null)
            nameText.compoundDrawablePadding = DensityUtils.dp2px(4f)
        } else {
            nameText.setCompoundDrawables(null, null, null, null)
        }
    }

    /**
     * Each config entry becomes a Label, marked selected when is_selected is true; a null entry
     * becomes a blank label with 0 days. A final "确认并应用" item of type 1 is appended after them.
     */
    fun showKickConfigDialog() {
        model.getKickConfigList(groupId!!, this, { data ->
            val list = ArrayList<Label>()
            val labelDialog = ListDialog(this)
            data.config_list?.forEach { restriction ->
                if (restriction != null && restriction.is_selected) {
                    list.add(Label(restriction.days, restriction.plan_text, 0, true))
                } else {
                    list.add(Label(restriction?.days ?: 0, restriction?.plan_text ?: "", 0, false))
                }
            }
            list.add(Label(0, "确认并应用", 1, false))
            labelDialog.setItems(list)

            labelDialog.setOnItemClickListener {
                // The chosen item's days (its iconRes) are passed to setKickConfig.
                setKickConfig(it.iconRes)
            }
            labelDialog.show()
        }, {
            ToastUtils2.showShort(it)
        })
    }

    companion object {
        /**
         * 清除聊天记录确定按钮
         */
        private fun onClearHistoryConfirm(activity: GroupSettingActivity, dialog: AlertDialog, v: View) {
            // Uses the raw groupIdExtra; the callback records 101 or 102 into clearCode and closes
            // the dialog.
            V2TIMManager.getMessageManager().clearGroupHistoryMessage(activity.groupIdExtra, ClearHistoryCallback(activity, dialog))
        }

        /**
         * 点击清除聊天记录
         */
        private fun showClearHistoryDialog(dialog: AlertDialog, v: View) {
            // The window size is set after show(), since the window's layout is applied when the
            // dialog is shown; the dialog is 310dp by 134dp.
            dialog.show()
            val window = dialog.window
            if (window != null) {
                window.setLayout(DensityUtils.dp2px(310F), DensityUtils.dp2px(134F))
            }
        }

        /**
         * The requested pin state simply follows the switch: checked pins, unchecked unpins.
         */
        private fun onTopSwitchChanged(activity: GroupSettingActivity, view: CheckBoxView, isChecked: Boolean) {
            val isTop = isChecked
            var pinned = false
            if (isTop) {
                pinned = true
            }
            var con: NormalConversation? = null
            activity.conversation?.let { con = NormalConversation(it) }
            val key = String.format("group_%s", activity.groupIdExtra)
            V2TIMManager.getConversationManager().pinConversation(key, pinned, PinConversationCallback(Ref.BooleanRef().apply { element = pinned }, Ref.ObjectRef<Conversation?>().apply { element = con }, activity))
        }

        /**
         * Checked sends receive option 2 and unchecked sends 0. On failure the icon is removed and
         * the switch is forced unchecked, whichever way the user toggled.
         */
        private fun onShieldingSwitchChanged(activity: GroupSettingActivity, shieldingSwitch: CheckBoxView, isChecked: Boolean) {
            activity.groupIdExtra?.let {
                activity.shieldingState = if (isChecked) 2 else
                    0
                activity.model.setMessageReceiveOpt(it,
                        activity.shieldingState, {
                    activity.updateNameDrawable(isChecked)
                }, {
                    activity.updateNameDrawable(false)
                    activity.shieldingSwitch.setCheckedInternal(false)
                    activity.shieldingSwitch.refreshThumb()
                })
            }
        }

        /**
         * A tap only opens the day-list dialog and puts the switch back to its previous position;
         * the real on/off state is applied later by setKickConfig from the server response.
         */
        private fun onAutoRemoveSwitchChanged(activity: GroupSettingActivity, autoRemoveSwitch: CheckBoxView, isChecked: Boolean) {
            activity.showKickConfigDialog()
            if (isChecked) {
                activity.autoRemoveSwitch?.setCheckedInternal(false)
                activity.autoRemoveSwitch?.refreshThumb()
            } else {
                activity.autoRemoveSwitch?.setCheckedInternal(true)
                activity.autoRemoveSwitch?.refreshThumb()
            }
        }

        /**
         * 禁言
         */
        private fun onProhibitClick(activity: GroupSettingActivity, view: View) {
            // Opens the member list page with the converted group id; type 3 selects the mute
            // mode.
            val map = HashMap<String, Any>()
            map["group_id"] = activity.groupId!!
            map["type"] = 3 //禁言
            RouteDispatcher.sendPageWithMap("group_member", map)
        }

        /**
         * 群成员管理
         */
        private fun onMemberSettingClick(activity: GroupSettingActivity, view: View) {
            // The server-supplied route map is converted to JSON and dispatched; nothing happens
            // before it is loaded.
            val map = activity.memberManagementRoute
            if (map != null) {
                RouteDispatcher.handleRoute(JsonUtils.toJSONObject(map))
            }
        }

        /**
         * 移除群成员
         */
        private fun onRemoveClick(activity: GroupSettingActivity, view: View) {
            // Same member page as muting, but type 2 selects removal mode.
            val map = HashMap<String, Any>()
            map["group_id"] = activity.groupId!!
            map["type"] = 2 //移除群成员
            RouteDispatcher.sendPageWithMap("group_member", map)
        }

        /**
         * 群公告
         */
        private fun onAnnouncementClick(activity: GroupSettingActivity, view: View) {
            // Any exception while opening the announcement route is caught and ignored, so a
            // missing route leaves the page unchanged.
            try {
                RouteDispatcher.openRouteMap(activity.groupNoticesRoute)
            } catch (e: Exception) {
            }
        }

        /**
         * 群主页
         */
        private fun onGroupHomeClick(activity: GroupSettingActivity, view: View) {
            // Same handling as the announcement: a failure to open the group home route is
            // ignored.
            try {
                RouteDispatcher.openRouteMap(activity.groupHomeRoute)
            } catch (e: Exception) {
            }
        }

        /**
         * Mirrors onBackPressed so both exits report the clear-history result the same way.
         */
        private fun onBackButtonClick(activity: GroupSettingActivity, view: View) {
            val intent = Intent()
            if (activity.clearCode != 0) {
                intent.putExtra("clear_code", activity.clearCode)
            }
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        /**
         * 隐藏对话框
         */
        private fun dismissDialog(dialog: AlertDialog, v: View) {
            dialog.dismiss()
        }
    }
}
