/*
 * Walks the user through binding a WeChat account to the current account. The activity reads an
 * optional place from its launch JSON and shows a confirm prompt. Confirming starts the WeChat
 * login with this activity as the callback. bindWx stores the returned openId, accessToken and
 * unionId, then asks the presenter to check the binding. checkWeixinUsable either binds straight
 * away or first shows a merge dialog, and bindWeChat later reuses those stored credentials. Every
 * exit goes through finish, which posts the bindSuccess flag set by bindPhone over EventBus.
 */
package cn.galvivo.pgcvideomaker.module_bind.bindPhone.view

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.bind.ui.BindView
import app.AppContext
import app.dialog.BaseDialog
import app.dialog.CommonDialog
import app.dialog.DialogHelper
import event.BindEvent
import login.LoginCallback
import app.res.styles.LayoutIds2 as LayoutIds
import app.res.styles.ResIds
import app.res.styles.ResStrings
import org.greenrobot.eventbus.EventBus
import app.util.DensityUtils
import app.util.ImageLoader
import app.util.Logger
import app.util.StringUtils
import util.ToastUtils2
import cn.galvivo.basics.mvp.MvpBaseActivity
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.bean.BindWXResponse
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.contract.BindContract
import cn.galvivo.pgcvideomaker.module_bind.bindPhone.presenter.BindPresenter
import cn.galvivo.pgcvideomaker.module_login.handler.WeiXinLoginHelper
import com.alibaba.android.arouter.facade.annotation.Route
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONObject
import unnamed.CheckWeixinUsableBean

@Route(path = "/bindPhone/view/bind_wechat")
class BindWXActivity : MvpBaseActivity<BindContract.Presenter>(), BindView, LoginCallback {

    private val TAG: String = "BindWXActivity"
    private var loadingDialog: BaseDialog? = null
    private var mergeDialog: AlertDialog? = null
    private var confirmDialog : CommonDialog? = null

    private var timeoutRunnable: Runnable? = null
    /**
     * Set only by a 200 reply in bindPhone; finish reports it, so every other exit reports false.
     */
    private var bindSuccess = false
    /**
     * These three fields keep their initial values until bindWx runs, so bindWeChat should follow
     * a bindWx call.
     */
    private var openId: String? = ""
    private var accessToken: String? = ""
    /**
     * Stays empty unless the launch JSON has a "place" key; bindWeChat fills in "bindwx" when it
     * is empty.
     */
    private var place = ""
    private var unionId : String? = ""

    override fun getLayoutId() = LayoutIds.ACT_BIND_WX

    override fun initData(bundle: Bundle?) {
        // getStringExtra may return null; TextUtils.isEmpty treats null like empty, so the JSON is
        // only parsed when text is present. Malformed text makes JSONObject throw.
        val data = intent.getStringExtra("data");
        if(!TextUtils.isEmpty(data)){
            val json = JSONObject(data)
            if(json.has("place")){
                place = json.getString("place")
            }

        }
        showPrompt()
    }

    private fun showPrompt() {
        showConfirmDialog()
    }

    override fun initPresenter(): BindContract.Presenter = BindPresenter(this)

    /**
     * Final step of the flow: code 200 marks success, and any other code shows the server message,
     * or a fixed fallback when it is empty. Every branch then finishes.
     */
    override fun bindPhone(success: Boolean, code: Int, data: BindWXResponse?, message: String?) {
        if (code == 200) {
            bindSuccess = true
            finish()
        } else {
            if(StringUtils.isNotEmpty(message)) {
                ToastUtils2.showShort(message)
                finish()
            }
            else{
                ToastUtils2.showShort("该WeChat已绑其他账号")
                finish()
            }
        }
    }

    private fun bindWeChat(){
        if (TextUtils.isEmpty(place)) {
            place = "bindwx"
        }
        // Sends the credentials saved by bindWx. If the launch data had no place, submitBind
        // received the unset place but this call receives "bindwx".
        getPresenter().updatePhone(openId, accessToken, "weixin", place, "bindwx", "", unionId)
    }

    override fun bindWx(openId: String?, accessToken: String?, unionId: String?) {
        Logger.logWithTag(TAG, "place: $place")

        this.openId = openId
        this.accessToken = accessToken
        this.unionId = unionId

        // Saves the credentials before submitting, because the merge-dialog path calls bindWeChat
        // later and needs them.
        getPresenter().submitBind(openId, accessToken, unionId, "weixin", place)

    }

    override fun checkWeixinUsable(success: Boolean, code: Int, data: CheckWeixinUsableBean?, message: String?) {
        if(code == 200) {
            // A null bean or a false pop_status binds at once. The merge dialog is shown only when
            // the server asks for it.
            if(data != null && data.pop_status) {
                showMergeDialog(data)

            } else {
                bindWeChat()
            }
        }else{
            if(StringUtils.isNotEmpty(message)) {
                ToastUtils2.showShort(message)
                finish()
            }
            else{
                ToastUtils2.showShort("该WeChat已绑其他账号")
                finish()
            }
        }
    }

    override fun onError(message: String) {
        ToastUtils2.showShort(message)
        finish()
    }

    /**
     * All exits pass through here, so the result is posted before the activity closes, e.g.
     * {"data":{"success":false},"option":"bind_weixin"} after a cancel.
     */
    override fun finish() {
        val result = JSONObject()
        val data = JSONObject()
        data.put("success", bindSuccess)
        result.put("data", data)
        result.put("option", "bind_weixin")
        Logger.logDebug("mytest complete  " + result.toString())
        EventBus.getDefault().post(BindEvent(result))
        super.finish()
    }

    override fun loginSuccess() {

    }

    override fun loginFail(message: String?) {
        ToastUtils2.showShort(message)
        finish()
    }

    private fun showLoading() {
        loadingDialog = DialogHelper.createDialog(this, getString(ResStrings.LOADING))
        DensityUtils.showDialog(loadingDialog)
        // Passes this activity as the callback, so the login result comes back through this class;
        // a failure reaches loginFail.
        WeiXinLoginHelper.getInstance().loginWithPlace(this, this, "account_security")
        // Close the loading dialog after 5 seconds in case no login result arrives
        val runnable = Runnable { DensityUtils.dismissDialog(loadingDialog) }
        timeoutRunnable = runnable
        AppContext.getMainHandler().postDelayed(runnable, 5000)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, for example when control returns after the login flow, and closes
        // any loading dialog that is still shown.
        loadingDialog?.let { DensityUtils.dismissDialog(it) }
    }

    fun needBindPhone(needBind: Boolean) {
    }

    private fun showConfirmDialog() {
        // Closes any earlier prompt before the reference is replaced, so a second call does not
        // leave the old dialog on screen.
        DensityUtils.dismissDialog(confirmDialog)
        confirmDialog = CommonDialog(this)
        confirmDialog?.setDialogTitle(getToString(ResStrings.BIND_DIALOG_TITLE))
        confirmDialog?.setCancelText(getToString(ResStrings.BIND_DIALOG_CANCEL))
        confirmDialog?.setConfirmText(getToString(ResStrings.BIND_DIALOG_CONFIRM))
        confirmDialog?.setMessage(getToString(ResStrings.BIND_DIALOG_MESSAGE))
        // Confirm starts the login and Cancel ends the activity, which still posts the failure
        // result through finish.
        confirmDialog?.setClickListener(object : CommonDialog.ButtonListener {
            override fun onConfirm() {
                showLoading()
            }

            override fun onCancel() {
                finish()
            }

        })
        // Keeps the user from leaving the prompt without picking one of its two buttons.
        confirmDialog?.setCancelable(false)
        confirmDialog?.show()

    }

    private fun showMergeDialog(data: CheckWeixinUsableBean?) {
        Logger.logWithTag(TAG, "showMergeDialog,data=$data")
        if(data == null) {
            return
        }
        // Every popup_info field is read null-safely, so missing user data shows as empty text, or
        // as "null" inside the ID templates.
        val title = data.popup_info?.title
        val nowUserInfo = data.popup_info?.now_user
        val nowIcon = nowUserInfo?.icon
        val nowName = nowUserInfo?.name
        val nowKind = nowUserInfo?.kind
        val nowId = nowUserInfo?.id
        val targetUserInfo = data.popup_info?.target_user
        val targetIcon = targetUserInfo?.icon
        val targetName = targetUserInfo?.name
        val targetId = targetUserInfo?.id

        val builder = AlertDialog.Builder(this)
        val view = View.inflate(this, LayoutIds.LAYOUT_MERGEACCOUNT_DIALOG, null)
        view.findViewById<TextView>(ResIds.MERGE_TITLE).text = title
        val nowHeadIcon = view.findViewById<CircleImageView>(ResIds.HEAD_ICON_PHONE_USER)
        ImageLoader.loadCropped(this, nowIcon, 0, nowHeadIcon)
        view.findViewById<TextView>(ResIds.NAME_PHONE_USER).text = nowName
        view.findViewById<TextView>(ResIds.ID_PHONE_USER).text = "ID：$nowId"
        val targetHeadIcon = view.findViewById<CircleImageView>(ResIds.HEAD_ICON_TARGET_USER)
        ImageLoader.loadCropped(this, targetIcon, 0, targetHeadIcon)
        view.findViewById<TextView>(ResIds.NAME_TARGET_USER).text = targetName
        view.findViewById<TextView>(ResIds.ID_TARGET_USER).text = "ID：$targetId"
        val firstTipText = view.findViewById<TextView>(ResIds.MERGE_TIP)
        val secondTipText = view.findViewById<TextView>(ResIds.MERGE_HINT)

        // String?.equals is null-safe, so a missing kind takes the else branch and shows the
        // alternative tip texts.
        if(nowKind.equals("bind_phone")){
            firstTipText.text = "您可以选择放弃冲突账号，并微信绑定至当前账号。"
            secondTipText.text = "提示:同意后，冲突账号将无法登录，您可使用手机号及微信登录当前账号。"
        }else {
            firstTipText.text = "您可以选择放弃当前账号，并将微信绑定至冲突账号。"
            secondTipText.text = "提示:同意后，当前账号将无法登录，您可使用手机号及微信登录账号“昵称”"
        }
        builder.setView(view)
        mergeDialog = builder.create()
        // Agreeing binds with the stored credentials; the outcome arrives in bindPhone, which
        // finishes the activity.
        view.findViewById<View>(ResIds.BTN_AGREE).setOnClickListener {
            bindWeChat()
        }

        view.findViewById<View>(ResIds.BTN_CANCEL).setOnClickListener {
            mergeDialog?.dismiss()
            finish()
        }
        mergeDialog?.show()
    }

    private fun getToString(id: Int): String {
        // Reads text through the application context rather than the activity.
        return AppContext.getApplication().resources.getText(id).toString()
    }

    override fun setStatusBar() {
        super.setStatusBar()
        val window = window
        val decor = window.decorView
        var ui = decor.systemUiVisibility
        // Adds the light-status-bar flag to the existing flags without clearing them, so dark
        // icons stay readable on the white bar set below.
        ui = ui or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decor.systemUiVisibility = ui
        window.statusBarColor = Color.parseColor("#FFFFFFFF")
    }

}
