/*
 * Screen that shows whether large-font mode is on and lets the user switch it. The mode is read
 * from KeyValueStore under "elder_mode", where 0 means off and any other value on, and it picks
 * the label text. Tapping the label logs an analytics event and opens ChooseElderModeDialog with
 * the current mode. The label is not changed on tap. Instead, the screen listens on EventBus for
 * ChooseElderModeEvent and rereads the stored mode, so the new value must be stored before that
 * event is posted.
 */
package cn.galvivo.pgcvideomaker.mine.view

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.stat.EventUtils
import org.greenrobot.eventbus.Subscribe
import app.util.KeyValueStore
import cn.galvivo.basics.mvc.SimpleBaseActivity
import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.dialog.ChooseElderModeDialog
import com.alibaba.android.arouter.facade.annotation.Route
import event.ChooseElderModeEvent
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered with ARouter under this path, so other modules can open it by path.
 */
@Route(path = "/mine/view/elder_mode_activity")
class ElderModeActivity : SimpleBaseActivity() {
    private lateinit var changeModeText: TextView
    private lateinit var topBarLeftButton: Button


    override fun getLayoutId(): Int {
        return R.layout.activity_elder_mode
    }

    override fun initContent(savedInstanceState: Bundle?) {
        changeModeText = findViewById(R.id.tv_change)
        topBarLeftButton = findViewById(R.id.topBarLeftBtn)
        // A missing key reads as 0, so the label defaults to the "turn on" text.
        val mode = KeyValueStore.getIntOrDefault("elder_mode", 0)
        if (mode == 0) {
            changeModeText.text = "开启大字模式"
        } else {
            //打开过了
            changeModeText.text = "关闭大字模式"
        }

        // Logs one page exposure each time the screen is created.
        var hashMap = HashMap<String, String>()
        hashMap?.put("page_type", "large_font")
        EventUtils.trackEventMap("page_exp", hashMap)

        changeModeText.setOnClickListener {
            // The event names the action the tap leads to: "open" when the mode is off, "close"
            // when it is on.
            if (KeyValueStore.getIntOrDefault("elder_mode", 0) == 0) {
                var hashMap = HashMap<String, String>()
                hashMap?.put("page_type", "large_font")
                hashMap?.put("button_click", "open")
                EventUtils.trackEventMap("button_click", hashMap)
            } else {
                var hashMap = HashMap<String, String>()
                hashMap?.put("page_type", "large_font")
                hashMap?.put("button_click", "close")
                EventUtils.trackEventMap("button_click", hashMap)
            }
            // Only the current value is passed in the "mode" extra; the label is refreshed later
            // by onChooseElderModeEvent.
            var intent = Intent(context,ChooseElderModeDialog::class.java)
            intent.putExtra("mode",KeyValueStore.getIntOrDefault("elder_mode", 0))
            context.startActivity(intent)
        }

        topBarLeftButton.setOnClickListener {
            var hashMap = HashMap<String, String>()
            hashMap?.put("page_type", "large_font")
            hashMap?.put("button_click", "back")
            EventUtils.trackEventMap("button_click", hashMap)
            finish()
        }
    }

    /**
     * Opts this screen in to the base activity's EventBus handling, which the subscriber below
     * depends on.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Runs on the main thread because it updates the view; the event's contents are ignored and
     * the stored mode is reread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseElderModeEvent(chooseElderModeEvent: ChooseElderModeEvent) {
        val mode = KeyValueStore.getIntOrDefault("elder_mode", 0)
        if (mode == 0) {
            changeModeText.text = "开启大字模式"
        } else {
            //打开过了
            changeModeText.text = "关闭大字模式"
        }
    }
}
