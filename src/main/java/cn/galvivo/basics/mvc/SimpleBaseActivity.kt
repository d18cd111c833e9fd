/*
 * Template activity: onCreate runs beforeOnCreate, then the BaseActivity setup, the status bar
 * styling and the getLayoutId layout, and finally initContent, so subclasses only supply a layout
 * and fill it in.
 */
package cn.galvivo.basics.mvc

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import cn.galvivo.basics.BaseActivity

abstract class SimpleBaseActivity : BaseActivity() {
    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initContent(savedInstanceState: Bundle?)
    open fun beforeOnCreate() {
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before any window or base setup, so window features can still be requested here.
        beforeOnCreate()
        super.onCreate(savedInstanceState)
        setStatusBar()
        setContentView(getLayoutId())
        initContent(savedInstanceState)
    }

    /**
     * 设置状态栏
     */
    open fun setStatusBar() {
        val window = window
        val decorView = window.decorView
        //在现有 flag 上加上浅色状态栏（深色图标）
        decorView.systemUiVisibility =
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        //设置为白色
        window.statusBarColor = Color.parseColor("#FFFFFFFF")
    }

    val context: Context
        get() = this

    /**
     * True once finish has been called or the activity is destroyed.
     */
    val isRecycled: Boolean get() = isFinishing || isDestroyed
}
