/*
 * Wires each settings row to its screen, and hides the account rows and logout for a guest.
 * Account security and account closing are started by class name through startBindScreen, not by
 * class reference. Logout calls the login handler, posts a LoginEvent and closes this screen.
 */
package cn.galvivo.pgcvideomaker.mine.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import account.AccountManager
import cn.galvivo.basics.bean.LoginEvent
import cn.galvivo.basics.mvc.SimpleBaseActivity
import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.module_login.handler.LoginServerHandler
import com.alibaba.android.arouter.facade.annotation.Route
import org.greenrobot.eventbus.EventBus

/**
 * Settings: the entries to account security, push settings, about and account closing, and logout.
 * The account entries and logout are shown only to a logged-in user.
 */
@Route(path = "/mine/view/setting_activity")
class SettingActivity : SimpleBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initContent(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.topBarLeftBtn).setOnClickListener { finish() }
        // by name: the account screens live in the bind module
        findViewById<View>(R.id.tv_account_security).setOnClickListener { startBindScreen("AccountSecurityActivity") }
        findViewById<View>(R.id.tv_push_setting).setOnClickListener { PushSettingActivity.start(this) }
        findViewById<View>(R.id.tv_about).setOnClickListener { AboutActivity.showActivity(this) }
        findViewById<View>(R.id.tv_close_account).setOnClickListener { startBindScreen("CloseAccountActivity") }
        findViewById<View>(R.id.tv_logout).setOnClickListener {
            LoginServerHandler.logout2()
            // Other screens learn of the logout through this EventBus event.
            EventBus.getDefault().post(LoginEvent("logout"))
            finish()
        }
        // Login state is read once, when the content is set up; both account groups share the same
        // visibility.
        val loggedIn = if (AccountManager.isLoggedIn) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_account).visibility = loggedIn
        findViewById<View>(R.id.ll_logged_in).visibility = loggedIn
    }

    private fun startBindScreen(name: String) {
        // The class name is resolved only when the activity starts; if no activity by that name is
        // declared in the manifest, startActivity throws ActivityNotFoundException.
        startActivity(Intent().setClassName(this, "cn.galvivo.pgcvideomaker.module_bind.bindPhone.view.$name"))
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
