/*
 * Shows the launch screen. A user who has not agreed to the privacy policy sees the dialog first,
 * and disagreeing finishes this activity. After agreement, an open-screen image from the settings
 * may show for a number of seconds before the main screen opens. startMain is guarded so the timer
 * and a tap open the main screen only once.
 */
package cn.galvivo.pgcvideomaker

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.route.RouteDispatcher
import app.torlalin.SettingsManager
import app.util.ImageLoader
import app.util.KeyValueStore
import cn.galvivo.pgcvideomaker.module_data.constant.MMKVHelper

/**
 * 启动页：首次启动先同意隐私政策，再显示服务器下发的开屏页，然后进入首页
 */
class SplashActivity : AppCompatActivity() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by the first startMain call, so a tap and the timer can both fire without opening the
     * main screen twice.
     */
    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // 微信拉起时带的路由，首页打开后再跳转
        val wxExtInfo = intent.getStringExtra("wx_ext_info")
        if (!TextUtils.isEmpty(wxExtInfo)) {
            KeyValueStore.put("wx_jump_route", wxExtInfo)
        }
        if (MMKVHelper.INS.isAgreeSecretPolicy()) {
            showOpenScreen()
        } else {
            PrivacyPolicyDialog(object : PrivacyPolicyDialog.PolicyListener {
                override fun onAgree() = showOpenScreen()

                override fun onDisagree() = finish()
            }).show(this)
        }
    }

    /**
     * The open screen the server sent (kept by SettingsManager) shows for its time in seconds; a
     * tap on it keeps its route for the main screen to open.
     */
    private fun showOpenScreen() {
        val page = SettingsManager.getSettings().promotion_page
        // Without a page, an image path or a positive time, the main screen opens at once.
        if (page == null || TextUtils.isEmpty(page.path) || page.time <= 0) {
            startMain()
            return
        }
        val image = findViewById<ImageView>(R.id.iv_open_screen)
        image.visibility = View.VISIBLE
        ImageLoader.loadImage(this, page.path, image)
        image.setOnClickListener {
            if (page.route != null && page.route!!.length() > 0) {
                KeyValueStore.put("h5_jump_route", page.route.toString())
            }
            startMain()
        }
        // time is in seconds: a time of 3 schedules startMain after 3000 ms; the Long literal
        // keeps the product a Long.
        handler.postDelayed({ startMain() }, page.time * 1000L)
    }

    private fun startMain() {
        if (started) return
        started = true
        // Drops the pending timer when a tap got here first.
        handler.removeCallbacksAndMessages(null)
        RouteDispatcher.buildPostcard("/main/main_index", "").withBoolean("from_start", true).navigation(this)
        finish()
    }

    override fun onDestroy() {
        // A timer still pending must not run startMain after this activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
