package com.heytap.nearx.tangramconfig.observable

import java.util.concurrent.atomic.AtomicBoolean

/*
 * Stand-in for the cloud-config SDK's observable: a source pushes each value of a config (the
 * stored one, then every update) to its subscribers; map, observeOn and subscribeOn wrap it.
 */
class Observable<T> private constructor(private val source: (Emitter<T>) -> Unit) {

    interface Emitter<T> {
        fun onNext(value: T)
        fun onError(error: Throwable)
        fun isDisposed(): Boolean
        fun setOnDispose(action: () -> Unit)
    }

    fun <R> map(transform: (T) -> R): Observable<R> = Observable { down ->
        source(object : Forward<T, R>(down) {
            override fun onNext(value: T) = down.onNext(transform(value))
        })
    }

    fun observeOn(scheduler: Scheduler): Observable<T> = Observable { down ->
        source(object : Forward<T, T>(down) {
            override fun onNext(value: T) = scheduler.schedule { if (!down.isDisposed()) down.onNext(value) }
            override fun onError(error: Throwable) = scheduler.schedule { down.onError(error) }
        })
    }

    fun subscribeOn(scheduler: Scheduler): Observable<T> = Observable { down -> scheduler.schedule { source(down) } }

    fun subscribe(onNext: (T) -> Unit): Disposable = subscribe(onNext) { }

    fun subscribe(onNext: (T) -> Unit, onError: ((Throwable) -> Unit)?): Disposable {
        val disposed = AtomicBoolean(false)
        var onDispose: (() -> Unit)? = null
        val disposable = object : Disposable {
            override fun dispose() {
                if (disposed.compareAndSet(false, true)) onDispose?.invoke()
            }

            override fun isDisposed() = disposed.get()
        }
        source(object : Emitter<T> {
            override fun onNext(value: T) {
                if (disposed.get()) return
                try {
                    onNext(value)
                } catch (e: Throwable) {
                    onError?.invoke(e)
                }
            }

            override fun onError(error: Throwable) {
                if (!disposed.get()) onError?.invoke(error)
            }

            override fun isDisposed() = disposed.get()
            override fun setOnDispose(action: () -> Unit) {
                onDispose = action
            }
        })
        return disposable
    }

    private abstract class Forward<A, B>(private val down: Emitter<B>) : Emitter<A> {
        override fun onError(error: Throwable) = down.onError(error)
        override fun isDisposed() = down.isDisposed()
        override fun setOnDispose(action: () -> Unit) = down.setOnDispose(action)
    }

    companion object {
        @JvmStatic
        fun <T> create(source: (Emitter<T>) -> Unit): Observable<T> = Observable(source)
    }
}
