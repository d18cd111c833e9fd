/*
 * Exposes an activity's ViewModelStore as a no-argument function, read from the activity on each
 * call.
 */
package cn.galvivo.module_chat.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
