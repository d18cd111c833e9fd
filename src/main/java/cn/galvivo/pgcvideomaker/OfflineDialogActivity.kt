/*
 * Dialog shown when the account goes offline. On creation it marks the offline state in
 * LoginPrefs, stores the current user id, logs out and posts a logout LoginEvent. Back and the
 * agree button both close every activity except MainActivity and post a MainIndexEvent. The login
 * button closes the dialog and routes to the history login screen with from_offline set.
 */
package cn.galvivo.pgcvideomaker

import android.os.Bundle

import cn.galvivo.basics.bean.LoginEvent
import cn.galvivo.module_chat.activity.DialogActivity
import cn.galvivo.pgcvideomaker.module_login.handler.LoginServerHandler
import cn.galvivo.ui.CustomTextView
import cn.galvivo.utils.ActivityManagerUtils

import com.alibaba.android.arouter.facade.annotation.Route

import org.greenrobot.eventbus.EventBus

import app.route.RouteDispatcher

import event.MainIndexEvent

import account.AccountManager

import prefs.LoginPrefs

@Route(path = "/offline/offline_activity")
class OfflineDialogActivity : DialogActivity() {
    companion object {
        @JvmField
        val initialFlag = 0
    }

    private lateinit var tv_agree: CustomTextView
    private lateinit var tv_login: CustomTextView

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityManagerUtils.INS.finishAllBut(MainActivity::class.java)
        EventBus.getDefault().post(
            MainIndexEvent(
                initialFlag
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_dialog)
        tv_agree = findViewById(R.id.tv_agree)
        tv_login = findViewById(R.id.tv_login)
        // The user id is read from AccountManager and stored before logout2 runs.
        LoginPrefs.setOffline(true)
        LoginPrefs.setUserId(AccountManager.userId)
        LoginServerHandler.logout2()
        EventBus.getDefault().post(
            LoginEvent(
                "logout"
            )
        )
        tv_agree.setOnClickListener {
            finish()
            ActivityManagerUtils.INS.finishAllBut(MainActivity::class.java)
            EventBus.getDefault().post(
                MainIndexEvent(
                    initialFlag
                )
            )
        }
        // Only this dialog is finished here, so the other activities stay on the back stack
        // beneath the login screen.
        tv_login.setOnClickListener {
            finish()
            RouteDispatcher.buildPostcard("/login/history_login_activity", "")
                .withBoolean("from_offline", true)
                .navigation()
        }
    }
}
