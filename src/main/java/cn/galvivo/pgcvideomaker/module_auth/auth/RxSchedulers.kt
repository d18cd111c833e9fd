/*
 * Provides an Observable transformer that subscribes and disposes on the io scheduler and delivers
 * results on the Android main thread.
 */
package cn.galvivo.pgcvideomaker.module_auth.auth

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    fun <T> ioToMain(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream -> applyIoToMain(upstream) }

    fun <T> applyIoToMain(
        upstream: Observable<T>
    ): ObservableSource<T> {
        // observeOn comes last, so only downstream emissions move to the main thread and upstream
        // work stays on io.
        return upstream
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
