/*
 * Base fragment that reads two optional string arguments, registers with EventBus from onCreate to
 * onDestroy when asked, and reports page start and end to MobclickAgent under pageName.
 * StatManager calls are gated on userVisibleHint, so a fragment not marked visible reports nothing
 * on resume or pause. setUserVisibleHint(true) reports when the fragment becomes visible.
 */
package cn.galvivo.basics

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import app.stat.StatManager

open class BaseFragment : Fragment() {
    open fun getResumeParams(): JSONObject? {
        return null
    }

    open fun getPauseParams(): JSONObject? {
        return null
    }

    // TODO: Rename and change types of parameters
    var firstParam: String? = null
        private set
    var secondParam: String? = null
        private set

    /**
     * Defaults to the fully qualified class name; onPageStart and onPageEnd both read it, so
     * changing it while resumed makes them report different names.
     */
    var pageName: String = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment created without arguments, or without one of the keys, leaves the matching
        // field null.
        val args = arguments
        if (args != null) {
            this.firstParam = args.getString(ARG_PARAM1)
            this.secondParam = args.getString(ARG_PARAM2)
        }
        // useEventBus() must give the same answer here and in onDestroy.
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    open fun useEventBus(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(pageName)
        if (userVisibleHint) {
            StatManager.onFragmentEnter(this, getPauseParams())
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(pageName)
        if (userVisibleHint) {
            StatManager.onFragmentExit(this, getResumeParams())
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            StatManager.onFragmentExit(this, getResumeParams())
        }
    }

    companion object {
        // TODO: Rename parameter arguments, choose names that match
        // the fragment initialization parameters, e.g.
        // ARG_PARAM1, ARG_PARAM2)
        private val ARG_PARAM1: String? = "param1"
        private val ARG_PARAM2: String? = "param2"
    }
}
