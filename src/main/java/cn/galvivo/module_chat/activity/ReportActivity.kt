/*
 * Builds the report screen in onCreate. initViews binds the close and confirm buttons and the
 * reason list. initData then fetches report options for "chat" and hands report_list to the
 * adapter. Choosing a reason restyles the confirm button through the adapter callback, and confirm
 * shows a toast and finishes.
 */
package cn.galvivo.module_chat.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import api.ApiClient
import app.network.RxBinder
import app.chat.api.ChatApiService
import app.util.StringUtils
import util.ToastUtils2

import cn.galvivo.basics.BaseActivity
import cn.galvivo.module_chat.R
import cn.galvivo.module_chat.adapter.ReportReasonAdapter
import cn.galvivo.ui.MyLinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route

// 举报页：加载举报原因列表，确认后提示已举报并关闭。
@Route(path = "/chat/report")
class ReportActivity : BaseActivity() {

    companion object {
    }
    lateinit var rv_content: RecyclerView
    lateinit var iv_close: ImageView
    lateinit var tv_confirm: TextView

    /**
     * Created lazily on first access, which is in initViews when it is attached to the list.
     */
    val contentAdapter by lazy { ReportReasonAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        // initViews must run first, because it assigns the lateinit views and attaches the adapter
        // that loadReportReasons later fills.
        initViews()
        initData()
    }

    fun initData() {
        loadReportReasons()
    }

    @SuppressLint("CheckResult")
    fun loadReportReasons() {
        val request = ApiClient.ApiServiceFactory.create(ChatApiService::class.java).getReportOptions("chat")
        // RxBinder.bind ties the request to this activity. Errors go to an empty handler, so a
        // failed request shows no message and leaves the list empty.
        RxBinder.bind(request, this).subscribe({
            if (it.data != null) {
                contentAdapter.items = it.data!!.report_list
            } else {
                // A response without data shows its msg only when that text is non-empty.
                if (StringUtils.isNotEmpty(it.msg)) {
                    ToastUtils2.showShort(it.msg)
                }
            }
        }, {})
    }

    fun initViews() {
        iv_close = findViewById(R.id.iv_close)
        tv_confirm = findViewById(R.id.tv_confirm)
        rv_content = findViewById(R.id.rv_content)

        iv_close.setOnClickListener { finish() }
        tv_confirm.setOnClickListener {
            ToastUtils2.showShort("已举报")
            finish()
        }

        rv_content.layoutManager = MyLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_content.adapter = contentAdapter
        // 选中举报原因后启用确认按钮样式
        contentAdapter.callBack = {
            tv_confirm.setBackgroundResource(R.drawable.bg_confirm_selected)
            tv_confirm.setTextColor(ContextCompat.getColor(this, R.color.confirm_text_selected))
        }
    }

}
