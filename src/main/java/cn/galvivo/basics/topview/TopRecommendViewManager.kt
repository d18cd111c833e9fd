/*
 * Shows a recommendation banner over the top of the current top activity's content view, built
 * from a TopRecommendBean, and removes it by sliding it up. show inflates a layout chosen by type,
 * binds text, colors and images, sets its top margin, attaches it, and then stores the activity,
 * the view and a dismiss closure in fields. The timer, the close button, an upward swipe and
 * onStop all end the display through that closure or through dismissWithAnimation. That method
 * clears the fields only while the view it removes is still the shown one. The animating flag
 * drops new dismiss requests while a slide-out is running.
 */
package cn.galvivo.basics.topview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import cn.galvivo.utilcode.util.ActivityTracker
import app.util.DensityUtils
import cn.galvivo.utilcode.util.ScreenUtils
import org.json.JSONObject
import res.R
import app.route.RouteDispatcher
import app.stat.EventUtils
import app.util.ImageLoader
import app.util.JsonUtils
import app.util.StatusBarUtils
import app.util.StringUtils

class TopRecommendViewManager : TopViewObserver() {
    /**
     * 倒计时
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * 当前展示所在的Activity
     */
    private var activity: Activity? = null

    /**
     * 是否正在执行动画
     */
    private var animating = false

    /**
     * 关闭当前展示
     */
    private var dismissAction: (() -> Unit)? = null

    /**
     * 当前展示的View
     */
    private var shownView: View? = null

    /**
     * 显示
     */
    fun show(topDataBean: TopRecommendBean) {
        // Nothing is shown when no top activity is tracked. The activity field is set before any
        // view work because bindContent and applyTopMargin read it.
        val curActivity = ActivityTracker.getTopActivity() ?: return
        this.activity = curActivity
        val activityView = curActivity.window?.decorView ?: return
        val contentView = activityView.findViewById(android.R.id.content) as ViewGroup? ?: return
        // A "banner" type binds its own image, gradient colors and close button. "gradient" and
        // every other value, null included, only get bindContent's text and icon.
        val topView: View = when {
            // Inflating against contentView without attaching gives the root layout params from
            // that parent, which applyTopMargin later casts to FrameLayout.LayoutParams. The view
            // is added to the parent further down.
            TextUtils.equals("gradient", topDataBean.type) -> (LayoutInflater.from(curActivity)
                .inflate(R.layout.top_gradient, contentView, false) ?: return)
                .apply {
                    val container: ConstraintLayout = findViewById(R.id.container)
                    bindContent(this, topDataBean)
                }
            TextUtils.equals("banner", topDataBean.type) -> (LayoutInflater.from(curActivity)
                .inflate(R.layout.top_banner, contentView, false) ?: return)
                .apply banner@{
                    val container: ConstraintLayout = findViewById(R.id.container)
                    val close: ImageView = findViewById(R.id.close)
                    val text: TextView = findViewById(R.id.text)
                    val icon: ImageFilterView = findViewById(R.id.icon)
                    ImageLoader.loadCropped(curActivity, topDataBean.banner_url, 0, icon)
                    // If Color.parseColor rejects a string, or the background is not a
                    // GradientDrawable, the layout's default colors stay. A bad color_1 also skips
                    // the text color, because both share this try.
                    try {
                        if (StringUtils.isNotEmpty(topDataBean.color_1) && StringUtils.isNotEmpty(topDataBean.color_2)) {
                            val colors = intArrayOf(
                                Color.parseColor(topDataBean.color_1),
                                Color.parseColor(topDataBean.color_2),
                            )
                            val background = container.background as GradientDrawable
                            background.setColors(colors)
                        }
                        if (StringUtils.isNotEmpty(topDataBean.content_color)) {
                            text.setTextColor(Color.parseColor(topDataBean.content_color))
                        }
                    } catch (e: Exception) {
                    }
                    text.text = topDataBean.content ?: ""
                    close.setOnClickListener(::onCloseClicked)
                }
            else -> (LayoutInflater.from(curActivity)
                .inflate(R.layout.top_default, contentView, false) ?: return)
                .apply {
                    bindContent(this, topDataBean)
                }
        }
        // Every layout must contain clickArea; without it show returns before anything is attached
        // or tracked.
        val container = topView.findViewById(R.id.clickArea) as ConstraintLayout? ?: return
        applyTopMargin(container)
        container.setOnClickListener { onBannerClicked(topDataBean) }
        contentView.addView(topView)
        shownView = topView
        // The closure captures this particular view and parent, so callers can dismiss without
        // knowing which banner is up. The animating check ignores calls during a slide-out.
        dismissAction = { if (!animating) dismissWithAnimation(topView, contentView) }
        // timeout is in seconds and 0 keeps the banner until it is closed, swiped or the activity
        // stops. For example, a timeout of 5 gives a 5000 ms timer that finishes after 5 seconds,
        // and its one-second ticks do nothing.
        if (topDataBean.timeout != 0L) {
            countDownTimer = object : CountDownTimer(topDataBean.timeout * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    if (animating) return
                    dismissWithAnimation(topView, contentView)
                }
            }.apply {
                start()
            }
        }
        // On Android, JSONObject.put with a null value removes the key, so a null route leaves
        // "route" out of the event. The catch drops only the fields after a failing put.
        val params = JSONObject()
        try {
            params.put("dialog_id", topDataBean.dialog_id ?: "")
            params.put("content", topDataBean.content ?: "")
            params.put("type", topDataBean.type ?: "")
            params.put("route", topDataBean.route)
        } catch (e: Exception) {
        }
        // The exposure event is sent once the view is attached; onBannerClicked sends the matching
        // click event with the same fields.
        EventUtils.trackEventJson("new_invite_popup_exp", params)
        setSwipeToDismiss(topView)
    }

    /**
     * Slides the view up 600 px over 500 ms and then detaches it. The timer is cancelled only when
     * this view is still the shown one, so an older banner finishing late does not stop a newer
     * banner's timer.
     */
    private fun dismissWithAnimation(view: View, container: ViewGroup) {
        if (shownView === view) countDownTimer?.cancel()
        ObjectAnimator.ofFloat(view, "translationY", 0f, -600f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    container.removeView(view)
                    // The same identity check keeps a late removal of an older banner from
                    // clearing the state of the banner now showing.
                    if (shownView === view) {
                        activity = null
                        countDownTimer = null
                        dismissAction = null
                        shownView = null
                    }
                    // animating is reset only here. onAnimationCancel does nothing, so the flag
                    // depends on this end callback.
                    animating = false
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            duration = 500
            start()
            animating = true
        }
    }

    private fun onCloseClicked(view: View) {
        // This reuses the same dismiss path as the timeout, which also cancels the timer.
        dismissAction?.invoke()
    }

    /**
     * 根据屏幕类型和是否开启了沉浸式状态栏来设置距离顶部的距离
     */
    private fun applyTopMargin(container: ViewGroup) {
        // The top margin is the status bar height plus 2 dp when the window draws under the status
        // bar, and 4 dp otherwise. systemUiVisibility is compared for exact equality, so any extra
        // flag falls through to the 4 dp case.
        val params = container.layoutParams as FrameLayout.LayoutParams
        // If no activity is stored, the method returns and the margin from the layout stays.
        val actWindow = activity?.window?.decorView ?: return
        val activity = activity!!
        if (ScreenUtils.isNotchScreen(activity)) {
            if (actWindow.systemUiVisibility == (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)) {
                params.topMargin = StatusBarUtils.getStatusBarHeight(activity) + DensityUtils.dp2px(2f)
            } else {
                params.topMargin = DensityUtils.dp2px(4f)
            }
        } else {
            // On screens without a notch, a window counts as drawing under the status bar if it
            // has exactly the stable and fullscreen layout flags, or if it has the translucent
            // status window flag.
            if (actWindow.systemUiVisibility == (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)) {
                params.topMargin = StatusBarUtils.getStatusBarHeight(activity) + DensityUtils.dp2px(2f)
            } else {
                val flag = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                if (flag == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
                    params.topMargin = StatusBarUtils.getStatusBarHeight(activity) + DensityUtils.dp2px(2f)
                } else {
                    params.topMargin = DensityUtils.dp2px(4f)
                }
            }
        }
        // The params are assigned back so the changed margin is applied to the view.
        container.layoutParams = params
    }

    /**
     * 设置上滑消失
     */
    fun setSwipeToDismiss(view: View) {
        // These locals are captured by the listener, so each view keeps its own gesture state.
        var downValue = 0f
        var moveValue = 0f
        var isClickMove = false
        view.setOnTouchListener { _, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downValue = event.y
                    // A press starts as a tap, and any move event marks the gesture as a drag.
                    isClickMove = true
                }
                MotionEvent.ACTION_MOVE -> {
                    moveValue = event.y
                    isClickMove = false
                }
                MotionEvent.ACTION_UP -> {
                    // A drag whose last move y is above the press y counts as an upward swipe. For
                    // example, a press at 120 and a last move at 80 gives -40, so the banner is
                    // dismissed and the event is consumed.
                    if (moveValue - downValue < 0 && !isClickMove) {
                        dismissAction?.invoke()
                        // This works with or without a timeout.
                        return@setOnTouchListener true
                    }
                }
            }
            // In every other case the event is not consumed.
            false
        }
    }

    /**
     * Fills the text and icon shared by the gradient and default layouts. It relies on show having
     * set activity first, which the !! on the stored activity needs.
     */
    private fun bindContent(topView: View, topDataBean: TopRecommendBean) {
        val content = topView.findViewById<TextView>(R.id.content)
        val icon = topView.findViewById<ImageView>(R.id.icon)
        content?.text = topDataBean.content ?: ""
        ImageLoader.loadCropped(activity!!, topDataBean.icon_url, 0, icon)
        try {
            if (StringUtils.isNotEmpty(topDataBean.content_color)) {
                content.setTextColor(Color.parseColor(topDataBean.content_color))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Clicking opens the route, if one is set, by converting the map to JSON for RouteDispatcher.
     * Clicking does not dismiss the banner.
     */
    private fun onBannerClicked(topDataBean: TopRecommendBean) {
        if (topDataBean.route != null) {
            val json = JsonUtils.toJSONObject(topDataBean.route)
            RouteDispatcher.handleRoute(json)
        }
        val params = JSONObject()
        try {
            params.put("dialog_id", topDataBean.dialog_id ?: "")
            params.put("content", topDataBean.content ?: "")
            params.put("type", topDataBean.type ?: "")
            params.put("route", topDataBean.route)
        } catch (e: Exception) {
        }
        EventUtils.trackEventJson("new_invite_popup_click", params)
    }

    // 顶部Activity已切换时直接结束展示
    override fun onStop(owner: LifecycleOwner) {
        // Nothing happens when no banner is up or when a slide-out is already running.
        if (dismissAction == null || animating) return
        val curActivity = ActivityTracker.getTopActivity() ?: return
        // The banner stays while the top activity is still the one it was shown in; once another
        // activity is on top, it is dismissed.
        if (curActivity.hashCode() == activity.hashCode()) {
            return
        } else {
            dismissAction?.invoke()
        }
    }

    companion object
}
