/*
 * Base activity that ties each screen to analytics, optional EventBus registration,
 * ActivityManagerUtils tracking and a TopRecommendViewManager lifecycle observer. onCreate sets
 * these up and onDestroy undoes them. onResume and onPause report page start and end under
 * pageName, together with the subclass's optional JSON params. Subclasses change behaviour by
 * overriding isFullScreen, useEventBus and the params hooks.
 */
package cn.galvivo.basics

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import cn.galvivo.basics.topview.TopRecommendBean
import cn.galvivo.basics.topview.TopRecommendViewManager
import cn.galvivo.utils.ActivityManagerUtils
import com.uber.autodispose.AutoDisposeConverter
import com.umeng.analytics.MobclickAgent
import app.network.bindLifecycle
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import app.stat.StatManager

open class BaseActivity : FragmentActivity() {
    /**
     * Created on first access, at the latest in onCreate; the same instance is the lifecycle
     * observer, viewManager2 and the target of showView.
     */
    private val observer by lazy {
        TopRecommendViewManager()
    }

    /**
     * Defaults to the fully qualified class name; setPageName must run before onResume for
     * onPageStart to use the new name.
     */
    private var pageName: String = javaClass.name

    open fun getResumeParams(): JSONObject? {
        return null
    }

    open fun getPauseParams(): JSONObject? {
        return null
    }

    open fun isFullScreen(): Boolean {
        return false
    }

    val pageName2: String
        get() = pageName

    fun setPageName(pageName: String) {
        this.pageName = pageName
    }

    val viewManager2: TopRecommendViewManager
        get() = observer

    open fun <T : Any> bindLifecycle(): AutoDisposeConverter<T> {
        return bindLifecycle(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(observer)
        // When this is true, the subclass needs at least one subscriber method, because EventBus
        // rejects registering an object without one.
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
        ActivityManagerUtils.INS.onActCreate(this)
        // Must stay before any setContentView, since requestWindowFeature fails once content is
        // set; the subclasses shown set content only after this super.onCreate.
        if (isFullScreen()) {
            // 不显示程序的标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window
                .setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        ActivityManagerUtils.INS.onActDestory(this)
        lifecycle.removeObserver(observer)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        MobclickAgent.onPageEnd(pageName)
        StatManager.onActivityEnter(this, getPauseParams())
    }

    override fun onResume() {
        super.onResume()
        ActivityManagerUtils.INS.onActResume(this)
        MobclickAgent.onResume(this)
        MobclickAgent.onPageStart(pageName)
        StatManager.onActivityExit(this, getResumeParams())
    }

    override fun onStop() {
        super.onStop()
    }

    open fun useEventBus(): Boolean {
        return false
    }

    fun showView(bean: TopRecommendBean) {
        observer.show(bean)
    }
}
