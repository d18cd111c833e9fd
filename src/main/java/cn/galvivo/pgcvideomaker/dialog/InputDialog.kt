/*
 * Shows a full-screen, bottom-anchored dialog with one text field that opens the soft keyboard and
 * hands non-blank text to sendListener. A global layout listener on the field tracks the keyboard.
 * Once the keyboard has been seen open, its closing dismisses the dialog. An EventBus subscription
 * to CommentParamBean also dismisses it when comments are to be hidden. onCreate registers on
 * EventBus and onDestroy undoes that, calls dismissCallback and clears both callbacks.
 */
package cn.galvivo.pgcvideomaker.dialog

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.bean.CommentParamBean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.util.CollectionUtils
import app.util.DensityUtils
import app.util.Logger

import app.AppContext

class InputDialog : DialogFragment(), ViewTreeObserver.OnGlobalLayoutListener {
    val logTag = "InputDialog--"

    lateinit var etContent: EditText
    lateinit var viewContainer: RelativeLayout

    /**
     * Gets the field's text exactly as typed, only when it is not blank.
     */
    var sendListener: ((String) -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null

    /**
     * Stays true until a layout pass first sees the keyboard open. Until then a keyboard-less
     * layout, such as the first one, does not dismiss the dialog.
     */
    var keyboardNotShown = true

    lateinit var imm: InputMethodManager
    /**
     * Read only in bindViews, so it must be set before the view is created. A blank value keeps
     * the layout's own hint.
     */
    var hint :String = ""

    fun setOnSendListener(listener: (String) -> Unit) {
        sendListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 2131886332)
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        // Uses the application context rather than the fragment's activity.
        imm = AppContext.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Skipped when the dialog has no window yet.
        applyFullScreenWindow()

        val view = inflater.inflate(R.layout.layout_input_dialog, container)
        bindViews(view)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        dismissCallback?.invoke()
        sendListener = null
        dismissCallback = null
        etContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val r = Rect()
        viewContainer.getWindowVisibleDisplayFrame(r)
        //计算出可见屏幕的高度
        val heightDifference = r.bottom - viewContainer.height

        if (heightDifference > DensityUtils.dp2px(-50f)) {
            if (!keyboardNotShown) {
                dismiss()
            }
        } else {
            // Arms the dismiss-on-keyboard-close branch above.
            if (keyboardNotShown) {
                keyboardNotShown = false
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(bean: CommentParamBean?) {
        if (null == bean) {
            return
        }

        // Closes the input as soon as comments are no longer shown.
        if (!bean.isShowComment) {
            dismiss()
        }
    }

    private fun bindViews(view: View?) {
        etContent = view!!.findViewById(R.id.etContent)
        viewContainer = view.findViewById(R.id.viewContainer)
        etContent.viewTreeObserver.addOnGlobalLayoutListener(this)
        if (CollectionUtils.isStringNotBlank(hint)){
            etContent.hint = hint
        }
        // A tap on the container around the input closes the dialog without sending.
        view.findViewById<RelativeLayout>(R.id.viewContainer).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(2131297297).setOnClickListener {
            Logger.logWithTag(logTag, ", etContent.text = ${etContent.text}")
            // Blank text is ignored and the dialog stays open.
            if (CollectionUtils.isStringNotBlank(etContent.text.toString())) {
                sendListener?.invoke(etContent.text.toString())
                etContent.setText("")
                dismiss()
            }
        }

        showKeyboard()
    }


    private fun applyFullScreenWindow() {
        // 使dialog全屏显示
        val window = dialog?.window
        if (window != null) {
            val v = window.decorView
            v.setPadding(0, 0, 0, 0)
            val windowLayoutParams = window.attributes
            windowLayoutParams.gravity = Gravity.BOTTOM
            windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            windowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = windowLayoutParams
        }
    }

    private fun showKeyboard() {
        Logger.logWithTag(logTag, "showSoftInput")
        // Posting defers focus until the field is attached and laid out.
        etContent.post { requestInputFocus() }
    }

    private fun requestInputFocus() {
        etContent.requestFocus()
        // If the first request is refused, one retry with SHOW_IMPLICIT runs after 100 ms, and its
        // result is not checked.
        if (!imm.showSoftInput(etContent, 0)) {
            Logger.logWithTag(logTag, "imm.showSoftInput(etContent, 0) false")

            etContent.postDelayed({
                etContent.requestFocus()
                imm.showSoftInput(etContent, InputMethodManager.SHOW_IMPLICIT)
            }, 100)

        }
    }
}
