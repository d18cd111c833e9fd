/*
 * Wraps a ComponentActivity as a no-argument function, so callers can read its default ViewModel
 * factory whenever they invoke it.
 */
package cn.galvivo.module_chat.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// 返回 Activity 默认的 ViewModel 工厂。
class ActivityDefaultFactory(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
