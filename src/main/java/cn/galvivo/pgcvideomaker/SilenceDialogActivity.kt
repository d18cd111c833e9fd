/*
 * Dialog-style activity that takes its title, content, button texts, colors and routes from a
 * SilenceDialogBean passed in the intent. Views are looked up and click listeners bound before the
 * data is applied. Each text view is hidden when its text is empty. The divider shows only when
 * both buttons are visible. Tapping the background closes the dialog. Each button closes the
 * dialog when it has no route, and dispatches its route otherwise.
 */
package cn.galvivo.pgcvideomaker

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.galvivo.basics.BaseActivity
import cn.galvivo.pgcvideomaker.bean.SilenceDialogBean

import app.route.RouteDispatcher

class SilenceDialogActivity : BaseActivity() {
    private lateinit var cl_parent: ConstraintLayout

    private lateinit var tv_title: TextView
    private lateinit var tv_cancel: TextView
    private lateinit var tv_confirm: TextView
    private lateinit var tv_content: TextView
    private lateinit var view_divide: View

    private var bean: SilenceDialogBean? = null

    /**
     * The extra "silence_bean" must be present, since the non-null cast throws when it is missing.
     */
    private fun initData() {
        bean = intent.getSerializableExtra("silence_bean") as SilenceDialogBean
        bean?.let {
            bindTextView(tv_content, it.content, it.content_color)
            bindTextView(tv_title, it.title, it.title_color)
            bindTextView(tv_cancel, it.cancel_text, it.cancel_color)
            bindTextView(tv_confirm, it.ok_text, it.ok_color)
        }
        // The divider between the buttons is hidden as soon as either button is hidden.
        if (tv_cancel.visibility == View.GONE || tv_confirm.visibility == View.GONE) {
            view_divide.visibility = View.GONE
        } else {
            view_divide.visibility = View.VISIBLE
        }
    }

    /**
     * A null or empty text hides the view. A non-empty color string goes to Color.parseColor,
     * which throws IllegalArgumentException for strings it can't parse, such as "red1". The color
     * is applied even when the view is hidden.
     */
    private fun bindTextView(textView: TextView, text: String?, color: String?) {
        if (text.isNullOrEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = text
        }
        if (!color.isNullOrEmpty()) {
            textView.setTextColor(Color.parseColor(color))
        }
    }

    private fun bindClickListeners() {
        cl_parent.setOnClickListener {
            finish()
        }

        // When a route exists, it is dispatched and this activity is not finished.
        tv_cancel.setOnClickListener {
            if (bean?.cancel_route == null)
                finish()
            else
                RouteDispatcher.handleRoute(bean?.cancel_route!!)
        }

        tv_confirm.setOnClickListener {
            if (bean?.ok_route == null)
                finish()
            else
                RouteDispatcher.handleRoute(bean?.ok_route!!)
        }
    }

    /**
     * The views must be found before either binding step, because both use the lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_silence_dialog)
        cl_parent = findViewById(R.id.cl_parent)
        tv_title = findViewById(R.id.tv_title)
        tv_cancel = findViewById(R.id.tv_cancel)
        tv_confirm = findViewById(R.id.tv_confirm)
        tv_content = findViewById(R.id.tv_content)
        view_divide = findViewById(R.id.view_divide)
        bindClickListeners()
        initData()
    }

    /**
     * Passing 0 for both animations turns off the transition animation when the dialog leaves.
     */
    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0);
    }
}
