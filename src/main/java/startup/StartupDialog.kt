/*
 * show checks two conditions before building the dialog: notifications are already enabled, or the
 * tip was shown before; either one ends it. The flag is written before the dialog appears, so
 * closing it in any way still counts as shown.
 */
package startup

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.dialog.CommonDialog
import app.util.KeyValueStore
import cn.galvivo.pgcvideomaker.R
import com.blankj.utilcode.util.PermissionUtils

/**
 * Shown once when the home screen opens with the app's notifications turned off: it offers the
 * app's system settings page, where they can be turned on.
 */
class StartupDialog(private val context: Context) {

    fun show() {
        // While notifications stay on, the flag is left unset, so the tip can still appear later
        // if they are turned off.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) return
        if (KeyValueStore.getBool("startup_notification_tip")) return
        KeyValueStore.put("startup_notification_tip", true)
        CommonDialog.showDialog(context, context.getString(R.string.startup_notification_title),
                context.getString(R.string.startup_notification_message),
                context.getString(R.string.startup_notification_later),
                context.getString(R.string.startup_notification_open),
                object : CommonDialog.ButtonListener {
                    override fun onConfirm() {
                        PermissionUtils.launchAppDetailsSettings()
                    }

                    override fun onCancel() {}
                })
    }
}
