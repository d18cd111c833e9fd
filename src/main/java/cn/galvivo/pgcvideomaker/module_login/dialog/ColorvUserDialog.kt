/*
 * Shows an activity with a dialog background that offers to sync an account identified by an Int
 * id. start packs the id into the launching intent, and initContent reads it back and wires the
 * close and sync buttons. On sync, postSyncColorvAccount sends the id as a string in a
 * SyncAccountBody through LoginApi. Either outcome of that request closes the screen.
 */
package cn.galvivo.pgcvideomaker.module_login.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import login.LoginApi
import cn.galvivo.basics.mvc.SimpleBaseActivity
import cn.galvivo.pgcvideomaker.module_login.bean.SyncAccountBody
import app.network.autoDisposeSingle
import app.util.Logger
import request.RequestManager
import app.ui.dialog.IdRes
import app.res.ids.LayoutIds
import loginres.ResourceValues

class ColorvUserDialog : SimpleBaseActivity() {

    companion object {
        /**
         * The id travels as an Int extra under "colorv_account_id", the key initContent reads back.
         */
        fun start(context: Context, id: Int) {
            val starter = Intent(context, ColorvUserDialog::class.java).apply {
                putExtra("colorv_account_id", id)
            }
            context.startActivity(starter)
        }
    }

    override fun getLayoutId(): Int {
        return LayoutIds.dialog_colorv_user
    }

    override fun initContent(bundle: Bundle?) {
        // A missing extra yields 0, and that 0 is what gets sent if sync is tapped.
        val id = intent.getIntExtra("colorv_account_id", 0)

        findViewById<View>(IdRes.btn_close).setOnClickListener {
            finish()
        }
        findViewById<View>(IdRes.btn_sync).setOnClickListener {
            postSyncColorvAccount(id)
        }

        window.setBackgroundDrawableResource(ResourceValues.dialog_background)

    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.logWithTag("ColorvUserDialog", "onDestroy")
    }

    fun postSyncColorvAccount(userId: Int) {
        // The Int id is sent as its decimal string, so 42 becomes "42".
        val body = SyncAccountBody(userId.toString())
        // autoDisposeSingle ties the request to this activity's lifecycle.
        RequestManager.create(LoginApi::class.java).syncColorvAccount(body)
            .autoDisposeSingle(this).subscribe({
                Logger.logWithTag("ColorvUserDialog", "postSyncColorvAccount success, it = $it")
                // Success and failure both finish, so the dialog never stays open to offer a
                // retry.
                finish()
            }, {
                Logger.logWithTag("ColorvUserDialog", "postSyncColorvAccount error, it = $it")
                finish()
            })
    }

}
