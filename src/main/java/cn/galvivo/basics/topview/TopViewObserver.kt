/*
 * Gives empty bodies for every ILifecycle callback, so subclasses such as TopRecommendViewManager
 * override only the events they need.
 */
package cn.galvivo.basics.topview

import androidx.lifecycle.LifecycleOwner

open class TopViewObserver : ILifecycle {
    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {

    }
}
