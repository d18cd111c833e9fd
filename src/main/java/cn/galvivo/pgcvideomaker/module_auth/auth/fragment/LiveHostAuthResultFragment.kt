/*
 * Shows the result of a live host authentication as either a success or a failure screen, based on
 * the fragment arguments, and passes taps on to a listener the host sets. onCreateView inflates
 * the layout, and onViewCreated then calls initView. initView reads the arguments, fills in the
 * title, description, action text and image, and wires up the clicks. On success the action tap
 * goes to onPrimary, otherwise to onSecondary, and the back icon always goes to onClose.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import res.DrawableIds
import res.LayoutIds
import res.StringIds
import res.ViewIds

import util.LogUtils2

class LiveHostAuthResultFragment: Fragment() {
    private val tag = LiveHostAuthResultFragment::class.java.simpleName
    /**
     * Set by the host; each click handler calls it with a safe call, so while it is null every tap
     * is dropped.
     */
    var listener: AuthResultListener? = null
    /**
     * Null when the fragment has no arguments; Bundle.getBoolean gives false for a missing key, so
     * only a stored true selects the success branch.
     */
    private var authSuccess: Boolean? = null
    /**
     * Read from the arguments but only used in the log line below.
     */
    private var place: String? = null

    interface AuthResultListener {
        fun onPrimary()
        fun onSecondary()
        fun onClose()
    }

    companion object {
        const val TYPE_KEY = "TYPE_KEY"
        const val TYPE_KEY_PLACE = "TYPE_KEY_PLACE"
    }

    private fun onPrimaryClick(view: View) {
        listener?.onPrimary()
    }

    private fun onSecondaryClick(view: View) {
        listener?.onSecondary()
    }
    private fun onCloseClick(view: View) {
        listener?.onClose()
    }
    /**
     * Every lookup goes through requireView, which throws if there is no view yet, so this must
     * run after onCreateView; onViewCreated keeps that order. Example: TYPE_KEY set to false, or
     * no arguments at all, both lead to the failure texts and the onSecondary wiring.
     */
    fun initView() {
        authSuccess = arguments?.getBoolean(TYPE_KEY)
        place = arguments?.getString(TYPE_KEY_PLACE)
        LogUtils2.log(tag, "initView,authSuccess=${authSuccess},place=$place")
        if (authSuccess == true){
            requireView().findViewById<TextView>(ViewIds.tv_title)?.text = getString(StringIds.auth_success_title)
            requireView().findViewById<TextView>(ViewIds.tv_desc)?.text = getString(StringIds.auth_success_desc)
            requireView().findViewById<TextView>(ViewIds.tv_action)?.text = getString(StringIds.auth_success_action)
            requireView().findViewById<ImageView>(ViewIds.iv_result).setImageResource(DrawableIds.ic_auth_success)
            requireView().findViewById<TextView>(ViewIds.tv_action)?.setOnClickListener { onPrimaryClick(it) }
        }else {
            requireView().findViewById<TextView>(ViewIds.tv_title)?.text = getString(StringIds.auth_fail_title)
            requireView().findViewById<TextView>(ViewIds.tv_desc)?.text = getString(StringIds.auth_fail_desc)
            requireView().findViewById<TextView>(ViewIds.tv_action)?.text = getString(StringIds.auth_fail_action)
            requireView().findViewById<ImageView>(ViewIds.iv_result).setImageResource(DrawableIds.ic_auth_fail)
            requireView().findViewById<TextView>(ViewIds.tv_action)?.setOnClickListener { onSecondaryClick(it) }
        }
        // Asks the content container to measure again after the texts and image above have
        // changed.
        requireView().findViewById<RelativeLayout>(ViewIds.rl_content)?.requestLayout()
        requireView().findViewById<ImageView>(ViewIds.iv_back)?.setOnClickListener { onCloseClick(it) }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogUtils2.log(tag, "onCreateView")
        return inflater.inflate(LayoutIds.fragment_live_host_auth_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils2.log(tag, "onViewCreated")
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
