/*
 * Shows a confirmation dialog for turning large-font mode on or off, where the "mode" extra is the
 * current mode (0 means off). initContent picks the texts and logs a "page_exp" event for that
 * direction. The action button logs a "button_click" event, flips the mode, saves it to
 * KeyValueStore and AccountManager, posts ChooseElderModeEvent and finishes. Close only finishes.
 */
package cn.galvivo.pgcvideomaker.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.media.R

import cn.galvivo.basics.mvc.SimpleBaseActivity

import com.alibaba.android.arouter.facade.annotation.Route

import org.greenrobot.eventbus.EventBus

import event.ChooseElderModeEvent

import java.util.HashMap

import app.stat.EventUtils

import app.util.KeyValueStore

import account.AccountManager

@Route(path = "/mine/view/elder_mode_dialog")
class ChooseElderModeDialog: SimpleBaseActivity() {
    override fun getLayoutId(): Int = R.layout.layout_choose_elder_mode_dialog

    override fun initContent(savedInstanceState: Bundle?) {
        // A missing extra reads as 0, so the dialog offers to turn the mode on; any nonzero value
        // takes the closing branch.
        val selectedMode = intent.getIntExtra("mode", 0)

        val title = findViewById<TextView>(R.id.title)
        val content = findViewById<TextView>(com.mobile.auth.R.id.content)
        val action = findViewById<TextView>(R.id.action)
        val close = findViewById<TextView>(R.id.close)

        if (selectedMode == 0) {
            title.text = "是否开启大字模式？"
            content.text = "点击开启后直接生效~"
            action.text = "开启"
            val params = HashMap<String, String>()
            params["page_type"] = "large_font_open"
            EventUtils.trackEventMap("page_exp", params)
        } else {
            title.text = "是否关闭大字模式？"
            content.text = "点击关闭后直接生效~"
            action.text = "确认关闭"
            val params = HashMap<String, String>()
            params["page_type"] = "large_font_close"
            EventUtils.trackEventMap("page_exp", params)
        }

        // The handler toggles from the mode read at creation, not from what is stored now.
        action.setOnClickListener {
            onModeButtonClick(selectedMode, action)
        }
        close.setOnClickListener {
            onCloseButtonClick(close)
        }
    }

    private fun onModeButtonClick(mode: Int, modeButton: View) {
        if (mode == 0) {
            val params = HashMap<String, String>()
            params["page_type"] = "large_font_open"
            params["button_type"] = "open"
            EventUtils.trackEventMap("button_click", params)
        } else {
            val params = HashMap<String, String>()
            params["page_type"] = "large_font_close"
            params["button_type"] = "close"
            EventUtils.trackEventMap("button_click", params)
        }
        // Flips 0 to 1 and 1 to 0.
        val newMode = 1 - mode
        // Both stores are updated before the event is posted, so the new value is already written
        // when the event goes out.
        KeyValueStore.put("elder_mode", newMode)
        AccountManager.setElderMode(newMode)

        EventBus.getDefault().post(ChooseElderModeEvent())

        finish()
    }

    /**
     * Leaves the mode unchanged and logs no click event.
     */
    private fun onCloseButtonClick(closeButton: View) {
        finish()
    }

}
