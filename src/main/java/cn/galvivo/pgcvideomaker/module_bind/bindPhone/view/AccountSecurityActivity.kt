/*
 * Shows which sign-in methods the current account has bound, a phone number and a WeChat account,
 * and lets the user bind a missing one or go on to closing the account. The bind state arrives
 * from the presenter through bindList, which sets phoneBound and weChatBound, and those flags
 * decide what each row click does. Binding a phone runs in BindActivity, and the list is reloaded
 * when that screen returns RESULT_OK. Binding WeChat needs a bound phone first: it runs the WeChat
 * login, passes the returned ids to the presenter in bindWx, lets checkWeixinUsable choose a
 * direct bind or a merge dialog, and ends in bindPhone, which reloads the list on success.
 */
package cn.galvivo.pgcvideomaker.module_bind.bindPhone.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.bind.ui.BindView
import app.dialog.BaseDialog
import app.dialog.CommonDialog
import app.dialog.DialogHelper
import app.res.styles.LayoutIds2
import app.res.styles.ResIds
import app.res.styles.ResStrings
import app.util.ClickUtils
import app.util.DensityUtils
import app.util.ImageLoader
import app.util.Logger
import app.util.StringUtils
import util.ToastUtils2
import style.Style

import cn.galvivo.basics.mvp.MvpBaseActivity
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.bean.BindWXResponse
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.contract.BindContract
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.presenter.BindPresenter
import cn.galvivo.pgcvideomaker.module_evvivo.activity.EvvivoCommonActivity
import cn.galvivo.pgcvideomaker.module_login.handler.WeiXinLoginHelper

import login.LoginCallback

import unnamed.BindList
import unnamed.CheckWeixinUsableBean

import app.AppContext

/**
 * 账号安全
 */
class AccountSecurityActivity : MvpBaseActivity<BindContract.Presenter>(), BindView, View.OnClickListener, LoginCallback {

    private lateinit var ivBack: ImageView
    private lateinit var rlPhoneStatus: RelativeLayout
    private lateinit var rlWeChatStatus: RelativeLayout
    private lateinit var tvCloseAccount: TextView
    private lateinit var rlQqStatus: RelativeLayout
    private lateinit var tvPhoneNum: TextView
    private lateinit var tvPhoneUnbind: TextView
    private lateinit var tvWeChatBind: TextView
    private lateinit var tvWeChatUnbind: TextView

    /**
     * Held so that showMessageDialog can dismiss the previous prompt before it builds a new one.
     */
    private var messageDialog: CommonDialog? = null
    /**
     * Merge dialog from showMergeDialog; bindPhone and onError dismiss it once a request ends.
     */
    private var bindDialog: AlertDialog? = null
    /**
     * Loading dialog shown while WeChat auth runs; checkWeixinUsable, bindPhone, onError and
     * loginFail each dismiss it.
     */
    private var loadingDialog: BaseDialog? = null

    /**
     * Both flags default to false and are only trusted after updateBindStatus has run, which is
     * why the rows start disabled.
     */
    private var phoneBound = false
    private var weChatBound = false
    private var pendingWeChatBind = false
    /**
     * Starts as "phone" and becomes "weixin" in startWeChatAuth; nothing shown sets it back, so
     * bindPhone only reacts after a WeChat flow has started.
     */
    private var bindType = "phone"

    /**
     * WeChat credentials stored by bindWx and sent again by bindWeChat, so bindWx must run before
     * bindWeChat or the initial empty values are sent.
     */
    private var wxOpenId: String? = ""
    private var wxUnionId: String? = ""
    private var wxAccessToken: String? = ""

    companion object {
        private const val TAG = "AccountSecurityActivity"
        /**
         * Matched in onActivityResult to tell the phone-binding result apart from other results.
         */
        private const val REQUEST_CODE_BIND_PHONE = 100
    }

    /**
     * Reads the text through the application context and turns the CharSequence into a plain
     * String, so any styling in the resource is dropped.
     */
    fun getToString(resId: Int): String {
        return AppContext.getAppContext().resources.getText(resId).toString()
    }

    override fun getLayoutId(): Int = LayoutIds2.activityAccountSecurity

    override fun initData(savedInstanceState: Bundle?) {
        initViews()
        loadBindList()
    }

    private fun initViews() {
        this.ivBack = findViewById(ResIds.ivBack)
        this.rlPhoneStatus = findViewById(ResIds.rlPhoneStatus)
        this.rlWeChatStatus = findViewById(ResIds.rlWeChatStatus)
        this.tvCloseAccount = findViewById(ResIds.tvCloseAccount)
        this.rlQqStatus = findViewById(ResIds.rlQqStatus)
        this.tvPhoneNum = findViewById(ResIds.tvPhoneNum)
        this.tvPhoneUnbind = findViewById(ResIds.tvPhoneUnbind)
        this.tvWeChatBind = findViewById(ResIds.tvWeChatBind)
        this.tvWeChatUnbind = findViewById(ResIds.tvWeChatUnbind)
        ClickUtils.setOnClickListeners(
            this,
            this,
            this.ivBack,
            this.rlPhoneStatus,
            this.rlWeChatStatus,
            this.tvCloseAccount
        )
        // The rows stay disabled until updateBindStatus runs; without this a tap before loading
        // would see phoneBound as false and open the phone-binding flow.
        this.rlPhoneStatus?.isEnabled = false
        this.rlWeChatStatus?.isEnabled = false
    }

    /**
     * Delegates to the presenter's resetState; the rows are refreshed only when bindList delivers
     * data.
     */
    private fun loadBindList() {
        getPresenter().resetState()
    }

    override fun initPresenter(): BindContract.Presenter = BindPresenter(this)

    /**
     * Called with the result of the WeChat check. It closes the loading dialog first, then binds
     * at once or asks the user to merge when pop_status is true; any code other than 200 only
     * shows a toast.
     */
    override fun checkWeixinUsable(success: Boolean, code: Int, data: CheckWeixinUsableBean?, msg: String?) {
        DensityUtils.dismissDialog(loadingDialog)
        if (code == 200) {
            if (data?.pop_status == true) {
                showMergeDialog(data)
            } else {
                bindWeChat()
            }
        } else {
            if (StringUtils.isNotBlankString(msg)) {
                ToastUtils2.showShort(msg)
            } else {
                ToastUtils2.showShort("该微信已绑定其他账号")
            }
        }
    }

    /**
     * Without data, or with a code other than 200, the screen clears both flags and closes itself
     * instead of showing an unknown bind state.
     */
    override fun bindList(success: Boolean, code: Int, data: BindList?) {
        if (data == null || code != 200) {
            phoneBound = false
            weChatBound = false
            finish()
            return
        }
        updateBindStatus(data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ResIds.ivBack -> finish()
            ResIds.rlPhoneStatus -> {
                // A bound row does nothing when tapped; unbinding is not offered here.
                if (!phoneBound) {
                    startBindPhoneActivity()
                }
            }
            ResIds.rlWeChatStatus -> {
                if (!weChatBound) {
                    startWeChatAuth(false)
                }
            }
            ResIds.tvCloseAccount -> {
                // Opens the shared page with a JSON extra naming the account_remind page, then
                // reports RESULT_OK to the caller and closes this screen.
                val intent = Intent(this@AccountSecurityActivity, EvvivoCommonActivity::class.java)
                intent.putExtra("data", "{ \"name\": \"account_remind\"}")
                startActivity(intent)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun startBindPhoneActivity() {
        val intent = Intent(this, BindActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_BIND_PHONE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed bind leaves the list as it is; only RESULT_OK reloads it.
        if (requestCode == REQUEST_CODE_BIND_PHONE && resultCode == Activity.RESULT_OK) {
            loadBindList()
        }
    }

    /**
     * Enables the rows and, for each method, shows either the bound label or the unbound label,
     * never both. For example, a phone value of "138..." sets phoneBound and shows the number,
     * while an empty weixin shows tvWeChatUnbind and clears weChatBound.
     */
    private fun updateBindStatus(data: BindList) {
        rlPhoneStatus?.isEnabled = true
        rlWeChatStatus?.isEnabled = true
        rlQqStatus?.isEnabled = true
        if (StringUtils.isNotBlankString(data.phone)) {
            phoneBound = true
            tvPhoneNum?.visibility = View.VISIBLE
            tvPhoneUnbind?.visibility = View.GONE
            tvPhoneNum.text = data.phone
        } else {
            phoneBound = false
            tvPhoneNum?.visibility = View.GONE
            tvPhoneUnbind?.visibility = View.VISIBLE
        }

        if (!TextUtils.isEmpty(data.weixin)) {
            weChatBound = true
            tvWeChatBind?.visibility = View.VISIBLE
            tvWeChatUnbind?.visibility = View.GONE
        } else {
            weChatBound = false
            tvWeChatBind?.visibility = View.GONE
            tvWeChatUnbind?.visibility = View.VISIBLE
        }
    }

    /**
     * Dismisses both the merge dialog and the loading dialog, because the failed request may have
     * come from either step.
     */
    override fun onError(msg: String) {
        bindDialog?.dismiss()
        DensityUtils.dismissDialog(loadingDialog)
        ToastUtils2.showShort(msg)
    }

    /**
     * Without a bound phone, WeChat auth is not started; a prompt offers to bind a phone first.
     * Otherwise a loading dialog covers the login, which reports back through this activity as the
     * LoginCallback.
     */
    private fun startWeChatAuth(fromPhone: Boolean) {
        bindType = "weixin"
        if (phoneBound) {
            pendingWeChatBind = fromPhone
            loadingDialog = DialogHelper.createDialog(this, getString(ResStrings.loadingText))
            DensityUtils.showDialog(loadingDialog)
            WeiXinLoginHelper.getInstance().loginWithPlace(this, this, "account_security")
        } else {
            showMessageDialog(getToString(ResStrings.phoneRequiredTip))
        }
    }

    /**
     * Sends the stored WeChat ids, together with bindType, to the presenter; the reply comes back
     * through bindPhone.
     */
    private fun bindWeChat() {
        getPresenter().updatePhone(
            wxOpenId,
            wxUnionId,
            bindType,
            "bindwx",
            "bindwx",
            "",
            wxAccessToken
        )
    }

    /**
     * Builds the conflict dialog from popup_info: now_user fills the left side and target_user the
     * right side. Any missing field leaves its view with null text.
     */
    private fun showMergeDialog(data: CheckWeixinUsableBean?) {
        Logger.logWithTag(TAG, "showMergeDialog,data=$data")
        val popupInfo = data?.popup_info
        val title: String? = popupInfo?.title
        val nowUser = popupInfo?.now_user
        val avatar1 = nowUser?.icon
        val name1 = nowUser?.name
        val kind = nowUser?.kind
        val id1 = nowUser?.id
        val targetUser = popupInfo?.target_user
        val avatar2 = targetUser?.icon
        val name2 = targetUser?.name
        val id2 = targetUser?.id
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = View.inflate(this, LayoutIds2.dialogMerge, null)
        dialogView.findViewById<TextView>(ResIds.tvDialogTitle).text = title
        ImageLoader.loadCropped(
            this,
            avatar1,
            0,
            dialogView.findViewById(ResIds.ivPhoneUserHead)
        )
        dialogView.findViewById<TextView>(ResIds.tvPhoneUserName).text = name1
        dialogView.findViewById<TextView>(ResIds.tvPhoneUserId).text = "ID：$id1"
        ImageLoader.loadCropped(
            this,
            avatar2,
            0,
            dialogView.findViewById(ResIds.ivTargetUserHead)
        )
        dialogView.findViewById<TextView>(ResIds.tvTargetUserName).text = name2
        dialogView.findViewById<TextView>(ResIds.tvTargetUserId).text = "ID：$id2"
        val tvDialogContent = dialogView.findViewById<TextView>(ResIds.tvDialogContent)
        val tvDialogNotice = dialogView.findViewById<TextView>(ResIds.tvDialogNotice)

        // Kotlin's equals on a nullable String returns false for null, so a missing kind falls
        // into the second wording, which gives up the current account.
        if (kind.equals("bind_phone")) {
            tvDialogContent.text = "您可以选择放弃冲突账号，并微信绑定至当前账号。"
            tvDialogNotice.text = "提示:同意后，冲突账号将无法登录，您可使用手机号及微信登录当前账号。"
        } else {
            tvDialogContent.text = "您可以选择放弃当前账号，并将微信绑定至冲突账号。"
            tvDialogNotice.text = "提示:同意后，当前账号将无法登录，您可使用手机号及微信登录账号“昵称”"
        }

        dialogBuilder.setView(dialogView)
        bindDialog = dialogBuilder.create()

        // Confirm does not close the dialog itself; it stays open until bindPhone or onError
        // dismisses it.
        dialogView.findViewById<View>(ResIds.btnConfirm).setOnClickListener {
            bindWeChat()
        }
        dialogView.findViewById<View>(ResIds.btnCancel).setOnClickListener { bindDialog?.dismiss() }

        bindDialog?.show()
    }

    /**
     * Stores the ids first, because bindWeChat may send them again later after the merge dialog is
     * confirmed.
     */
    override fun bindWx(openId: String?, unionId: String?, accessToken: String?) {
        wxOpenId = openId
        wxUnionId = unionId
        wxAccessToken = accessToken
        getPresenter().submitBind(wxOpenId, wxUnionId, wxAccessToken, "weixin", "")
    }

    /**
     * Both dialogs are closed before the result is checked, so they also close when bindType is
     * not "weixin" and the result is ignored.
     */
    override fun bindPhone(success: Boolean, code: Int, data: BindWXResponse?, msg: String?) {
        bindDialog?.dismiss()
        DensityUtils.dismissDialog(loadingDialog)
        if (bindType == "weixin") {
            if (code == 200) {
                ToastUtils2.showShort(data?.msg)
                // Reloads from the server instead of setting weChatBound locally, so the rows
                // match what the server stored.
                loadBindList()
            } else {
                if (StringUtils.isNotBlankString(msg)) {
                    ToastUtils2.showShort(msg)
                } else {
                    ToastUtils2.showShort("该微信已绑定其他账号")
                }
            }
        }
    }

    fun needBindPhone(success: Boolean) {
        // 暂不处理
    }

    override fun loginSuccess() {
        // 暂不处理
    }

    /**
     * Shows the failure text in a tip dialog; an empty text shows nothing, but the loading dialog
     * is closed either way.
     */
    override fun loginFail(msg: String) {
        showTipDialog(msg)
        DensityUtils.dismissDialog(loadingDialog)
    }

    /**
     * A non-cancelable prompt; confirming leads straight into the phone-binding screen, and
     * cancelling only closes it.
     */
    private fun showMessageDialog(message: String) {
        DensityUtils.dismissDialog(messageDialog)
        messageDialog = CommonDialog(this)
        messageDialog?.setDialogTitle(getToString(ResStrings.tipTitle))
        messageDialog?.setCancelText(getToString(ResStrings.cancelText))
        messageDialog?.setConfirmText(getToString(ResStrings.confirmText))
        messageDialog?.setMessage(message)
        messageDialog?.setCancelable(false)
        messageDialog?.setClickListener(object : CommonDialog.ButtonListener {
            override fun onConfirm() {
                startBindPhoneActivity()
            }

            override fun onCancel() {
            }
        })
        messageDialog?.show()
    }

    private fun showTipDialog(text: String) {
        // Empty text returns early, so no tip dialog with an empty body appears.
        if (TextUtils.isEmpty(text)) {
            return
        }
        val style = Style.Builder()
            .setLabel("提示")
            .setHint(text)
            .setGravity(0)
            .setSubtitle("知道了")
            .setSelected(false)
            .build()
        CommonDialog.showWithDismissListener(this, style) { }
    }

    override fun setStatusBar() {
        super.setStatusBar()
        // ORs the flag into the current value so that the other system UI flags stay set; dark
        // status bar icons then remain visible on the white bar set below.
        var ui = window.decorView.systemUiVisibility
        ui = ui or (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        window.decorView.systemUiVisibility = ui
        window.statusBarColor = Color.parseColor("#FFFFFFFF")
    }
}
