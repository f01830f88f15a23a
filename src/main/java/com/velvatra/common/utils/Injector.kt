package com.velvatra.common.utils

import android.util.Log
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.mp.KoinPlatformTools

object Injector : KoinComponent {

    /**
     * lazy must be non-null. resolve is only an alias for this method.
     */
    @JvmStatic
    fun getValue(lazy: Lazy<Any?>): Any? {
        return lazy.value
    }

    @JvmStatic
    fun <T> resolve(resolver: Lazy<T>): T {
        return resolver.value
    }

    /** The same object, for callers that hold it as a value (LazyResolver.instance). */
    @JvmStatic
    val instance: Injector
        get() = this

    /**
     * Looks T up in the shared Koin instance (getKoin is KoinComponent's default). A missing
     * definition, or Koin not started, is logged under "Injector" and gives null.
     */
    inline fun <reified T : Any> injectFactory(): T? {
        val result = runCatching { resolve(inject<T>()) }
        result.exceptionOrNull()?.let { Log.e("Injector", "inject has error:" + it.message) }
        return result.getOrNull()
    }

    inline fun <reified T : Any> resolve(): T? = injectFactory<T>()
}

/**
 * A lazy look-up of T from this component's Koin, for `val x: T? by injectFactory()`. A missing
 * definition is logged under "Injector" and gives null.
 */
inline fun <reified T : Any> KoinComponent.injectFactory(): Lazy<T?> =
    lazy(KoinPlatformTools.defaultLazyMode()) {
        val result = runCatching { get<T>() }
        result.exceptionOrNull()?.let { Log.e("Injector", "inject has error:" + it.message) }
        result.getOrNull()
    }
