package com.heytap.nearx.tangramconfig.observable

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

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
        // The subscriber gets the values one at a time in the order they came (the stored config,
        // then each update), even on a pool of several threads.
        val queue = ConcurrentLinkedQueue<() -> Unit>()
        val pending = AtomicInteger()
        fun deliver(event: () -> Unit) {
            queue.add(event)
            if (pending.getAndIncrement() == 0) scheduler.schedule {
                do queue.poll()?.invoke() while (pending.decrementAndGet() > 0)
            }
        }
        source(object : Forward<T, T>(down) {
            override fun onNext(value: T) = deliver { if (!down.isDisposed()) down.onNext(value) }
            override fun onError(error: Throwable) = deliver { down.onError(error) }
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
