package app.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.SingleSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Subscribes and observes on the io scheduler; disposed when [owner] is destroyed. */
fun <T> Observable<T>.autoDisposeObservable(owner: LifecycleOwner): ObservableSubscribeProxy<T> {
    // Callbacks also run on io, so subscribers must not touch views directly. Disposal at
    // ON_DESTROY drops results that arrive after the owner is gone.
    return subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
}

/** Subscribes on the io scheduler, observes on the main thread; disposed when [owner] is destroyed. */
fun <T> Single<T>.autoDisposeSingle(owner: LifecycleOwner): SingleSubscribeProxy<T> {
    // Callbacks land on the main thread, so subscribers may update views. Disposal at ON_DESTROY
    // stops delivery to a destroyed owner.
    return subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
}

/** Lets Java and object-style callers bind through the two extensions above. */
object RxBinder {
    fun <T> bind(observable: Observable<T>, owner: LifecycleOwner) = observable.autoDisposeObservable(owner)

    fun <T> bind(single: Single<T>, owner: LifecycleOwner) = single.autoDisposeSingle(owner)
}

/** A converter for `as(...)` that disposes the stream when [owner] is destroyed. */
fun <T> bindLifecycle(owner: LifecycleOwner): AutoDisposeConverter<T> =
    AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY))
