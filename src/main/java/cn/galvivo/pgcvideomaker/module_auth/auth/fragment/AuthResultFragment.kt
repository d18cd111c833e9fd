/*
 * Shows the outcome of an auth step and hands the user's choice back to the host. After the view
 * is created, the widgets are looked up by id, and then initView reads a success flag and a place
 * string from the arguments. It fills the title, message, action label and icon from either the
 * success or the failure resources. The action button calls onRetry on success and onCancel
 * otherwise, and the close icon calls onClose. Clicks go only to the host-assigned listener.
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
import app.util.Logger
import cn.galvivo.pgcvideomaker.module_auth.auth.AuthDrawables
import cn.galvivo.pgcvideomaker.module_auth.auth.AuthIds
import cn.galvivo.pgcvideomaker.module_auth.auth.AuthLayouts
import cn.galvivo.pgcvideomaker.module_auth.auth.AuthStrings

class AuthResultFragment : Fragment() {

    companion object

    interface ResultListener {
        fun onClose()
        fun onRetry()
        fun onCancel()
    }

    /**
     * While this is null, every click handler does nothing, so the host must assign it for any
     * button to have an effect.
     */
    var listener: ResultListener? = null
    /**
     * This is null only when the fragment has no arguments bundle, and initView treats that case
     * the same as false.
     */
    var authSuccess: Boolean? = null
    /**
     * The place string is only written to the log in the shown code.
     */
    var place: String? = null

    var rootLayout: RelativeLayout? = null
    var closeIcon: ImageView? = null
    var titleText: TextView? = null
    var messageText: TextView? = null
    var actionButton: TextView? = null
    var resultIcon: ImageView? = null

    private fun onRetryClick(view: View) {
        listener?.onRetry()
    }

    private fun onCancelClick(view: View) {
        listener?.onCancel()
    }

    private fun onCloseClick(view: View) {
        listener?.onClose()
    }

    fun initView() {
        // Bundle.getBoolean returns false for a missing key, so an absent "TYPE_KEY" gives false
        // rather than null.
        authSuccess = arguments?.getBoolean("TYPE_KEY")
        place = arguments?.getString("TYPE_KEY_PLACE")
        Logger.logWithTag("AuthResultFragment", "initView,authSuccess=${authSuccess},place=${place}")
        // The explicit comparison is needed for a Boolean?; null and false both take the failure
        // branch.
        if (authSuccess == true) {
            titleText?.text = getString(AuthStrings.authSuccessTitle)
            messageText?.text = getString(AuthStrings.authSuccessMessage)
            actionButton?.text = getString(AuthStrings.authSuccessAction)
            resultIcon?.setImageResource(AuthDrawables.authSuccessIcon)
            actionButton?.setOnClickListener {
                onRetryClick(it)
            }
        } else {
            titleText?.text = getString(AuthStrings.authFailTitle)
            messageText?.text = getString(AuthStrings.authFailMessage)
            actionButton?.text = getString(AuthStrings.authFailAction)
            resultIcon?.setImageResource(AuthDrawables.authFailIcon)
            actionButton?.setOnClickListener {
                onCancelClick(it)
            }
        }
        // Asks the root to measure again after the text and icon contents have changed.
        rootLayout?.requestLayout()
        closeIcon?.setOnClickListener {
            onCloseClick(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(AuthLayouts.fragmentAuthResult, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootLayout = view.findViewById(AuthIds.resultLayout)
        closeIcon = view.findViewById(AuthIds.backButton)
        titleText = view.findViewById(AuthIds.titleText)
        messageText = view.findViewById(AuthIds.messageText)
        actionButton = view.findViewById(AuthIds.actionButton)
        resultIcon = view.findViewById(AuthIds.resultIcon)
        // This must run after the lookups above, because initView writes through those fields; any
        // field still null makes its safe calls skip silently.
        initView()
    }
}
